/*
 * Represents a message pushed about a device: a type string, the device IMEI, an address, a pair
 * of coordinates, and a locate date and type. The nested Type class gathers the type strings, and
 * the two constructors choose the initial type.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class PushData implements Serializable{
	private String pushtype;
	private String imei;
	private String address;
	private double bd_lng;
	private double bd_lat;
	/**
	 * The locate date and locate type are stored as double, so any conversion from the pushed data
	 * has to happen before the setters are called.
	 */
	private double locate_date;
	private double locate_type;
	
	/**
	 * The type is set to the four-letter text "null", not a null reference, so a default-built
	 * message still returns a String from getPushtype.
	 */
	public PushData(){
		pushtype = "null";
	}
	/**
	 * The given type is stored as is, and passing null here leaves pushtype null.
	 */
	public PushData(String pushtype){
		this.pushtype = pushtype;
	}
	
	/**
	 * Type is an inner class, but it holds only static compile-time constants, so they are read as
	 * PushData.Type.ONLINE without any instance. The Java compiler copies such constants into the
	 * code that uses them, so changing a value needs those users to be recompiled.
	 */
	public class Type{
		/**
		 * 上线
		 */
		final static public String ONLINE = "DEVICE_ON_LINE";
		/**
		 * 下线
		 */
		final static public String OFFLINE = "DEVICE_OFF_LINE";
		/**
		 * 手环身体状态：摔倒
		 */
		final static public String FALLSTATE = "WATCH_OFF_STATIC";
		/**
		 * 班牌更新课程表
		 */
		final static public String MSGClASSINFOCARD = "MSG_ClASS_INFO_CARD";
		/**
		 * 班牌更新宝宝上下学时间
		 */
		final static public String MSGTIMECARD = "MSG_TIME_CARD";
		/**
		 * 终端版本号
		 */
		final static public String NEWVERSION = "NEW_VERSION";
	}

	public String getPushtype() {
		return pushtype;
	}
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getBd_lng() {
		return bd_lng;
	}
	public void setBd_lng(double bd_lng) {
		this.bd_lng = bd_lng;
	}
	public double getBd_lat() {
		return bd_lat;
	}
	public void setBd_lat(double bd_lat) {
		this.bd_lat = bd_lat;
	}
	public double getLocate_date() {
		return locate_date;
	}
	public void setLocate_date(double locate_date) {
		this.locate_date = locate_date;
	}
	public double getLocate_type() {
		return locate_type;
	}
	public void setLocate_type(double locate_type) {
		this.locate_type = locate_type;
	}
}
