/*
 * Describes one app version entry: a version code string, an integer version number, whether the
 * update is forced, an update URI and a remark, each behind a getter and setter.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class AppVersionVO implements Serializable{
	private String versionCode; // 版本号
	/**
	 * A Boolean wrapper, so getIsMust() returns null until it is set, and unboxing it in a
	 * condition then throws NullPointerException.
	 */
	private Boolean isMust ; // 是否强制更新
	private String updateUri; // 版本更新路径
	private int versionNumber;
	private String remark;
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public int getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Boolean getIsMust() {
		return isMust;
	}
	public void setIsMust(Boolean isMust) {
		this.isMust = isMust;
	}
	public String getUpdateUri() {
		return updateUri;
	}
	public void setUpdateUri(String updateUri) {
		this.updateUri = updateUri;
	}
	
}
