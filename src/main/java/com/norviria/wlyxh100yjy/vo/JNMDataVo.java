package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * An event of the camera library, parsed from the JSON it hands to callbackLonginEvent.
 */
public class JNMDataVo implements Serializable {
	/**
	 * 1 login succeeded, 2 login failed, 201 alarm, 301 device list ready.
	 */
	private int eventType;
	private String devID;//设备id
	private int alarmType;//报警类型, 400 online, 401 offline

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
}
