// Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker or info window, kept
// as the drawable id or the view it was made from; nothing is drawn.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	final int resourceId;
	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/**
	 * Holds no bitmap, so there is nothing to free.
	 */
	public void recycle() {
	}
}
