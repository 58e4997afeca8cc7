package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * The watch scanned when binding, carried to the register screen.
 */
public class RegisterVO implements Serializable {
	private String deviceImei;//手表imei
	private String deviceName;//手表名称
	private String sim;//手表sim卡号, refused as the user's own mobile when registering

	public String getDeviceImei() {
		return deviceImei;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}
}
