// Stand-in for the Baidu map SDK's MapPoi: a point of interest clicked on the map. The stand-in
// draws none, so none is ever clicked.
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
