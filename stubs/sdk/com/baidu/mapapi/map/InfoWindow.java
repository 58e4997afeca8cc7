// Stand-in for the Baidu map SDK's InfoWindow: a picture shown above a position on the map, with
// its click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final BitmapDescriptor bitmap;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * A user's tap on the shown window (nothing is drawn, so the host taps it here): its listener runs.
	 */
	public void performClick() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}
