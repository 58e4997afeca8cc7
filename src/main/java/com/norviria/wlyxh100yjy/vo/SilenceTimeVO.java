package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * One 禁呼时间段 as listed for editing, both ends as "HH:mm".
 */
public class SilenceTimeVO implements Serializable {
	private String stime;//开始时间
	private String etime;//结束时间
	private boolean on;//是否开启

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}
}
