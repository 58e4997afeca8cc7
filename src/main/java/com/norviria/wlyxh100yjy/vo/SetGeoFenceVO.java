package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * The fence being set, sent to setRailings. Values are kept as the text sent.
 */
public class SetGeoFenceVO implements Serializable {
	private boolean is_open;//是否开启围栏
	private String radius;//半径(米)
	private String lat;//纬度
	private String lng;//经度

	public boolean isIs_open() {
		return is_open;
	}

	public void setIs_open(boolean is_open) {
		this.is_open = is_open;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
