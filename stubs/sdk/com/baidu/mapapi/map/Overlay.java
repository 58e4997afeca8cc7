// Stand-in for the Baidu map SDK's Overlay: something added to the map; it keeps the options it
// was made from.
package com.baidu.mapapi.map;

public class Overlay {
	private final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	public OverlayOptions getOptions() {
		return options;
	}
}
