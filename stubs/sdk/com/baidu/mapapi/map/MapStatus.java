// Stand-in for the Baidu map SDK's MapStatus: the zoom level, centre and overlook of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final float zoom;
	public final LatLng target;
	public final float overlook;

	MapStatus(float zoom, LatLng target, float overlook) {
		this.zoom = zoom;
		this.target = target;
		this.overlook = overlook;
	}

	/**
	 * Builds a status that changes only what is set on it; the rest is taken from the map's
	 * status when the update is applied.
	 */
	public static final class Builder {
		private Float overlook;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(Float.NaN, null, overlook == null ? Float.NaN : overlook);
		}
	}
}
