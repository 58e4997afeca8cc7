/*
 * Holds one geofence setting: a radius, the centre latitude and longitude as strings, and an
 * on/off flag. The numbers are not parsed or range-checked here, so callers must convert them and
 * handle bad text themselves.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class GetGeoFenceVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String radius;//半径
	private String railingsLat;//纬度
	private String railingsLng;//经度
	private boolean openRailings;//是否开启围栏
	
	public String getRadius() {
		return radius;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public String getRailingsLat() {
		return railingsLat;
	}
	public void setRailingsLat(String railingsLat) {
		this.railingsLat = railingsLat;
	}
	public String getRailingsLng() {
		return railingsLng;
	}
	public void setRailingsLng(String railingsLng) {
		this.railingsLng = railingsLng;
	}
	public boolean isOpenRailings() {
		return openRailings;
	}
	public void setOpenRailings(boolean openRailings) {
		this.openRailings = openRailings;
	}
	
}
