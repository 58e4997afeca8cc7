// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of zoom, centre or overlook that
// BaiduMap applies to its status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final float zoom;
	private final LatLng target;
	private final float overlook;

	/**
	 * NaN or null leaves that part of the status as it is.
	 */
	MapStatusUpdate(float zoom, LatLng target, float overlook) {
		this.zoom = zoom;
		this.target = target;
		this.overlook = overlook;
	}

	MapStatus apply(MapStatus status) {
		return new MapStatus(Float.isNaN(zoom) ? status.zoom : zoom,
				target == null ? status.target : target,
				Float.isNaN(overlook) ? status.overlook : overlook);
	}
}
