package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 摄像头开放时间段, both ends as "HH:mm". A new one has both null until picked.
 */
public class CameraTimeVO implements Serializable {
	private String stime;//开始时间
	private String etime;//结束时间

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
}
