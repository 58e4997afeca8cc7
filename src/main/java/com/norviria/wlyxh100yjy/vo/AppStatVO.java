/*
 * Holds nine boolean flags, eight of them "has read" markers for separate app screens or topics
 * and one first-run marker, each behind its own getter and setter. No flag depends on another;
 * callers set and read each one on its own, and all of them start false on a new instance.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class AppStatVO implements Serializable {
	private boolean hasReadFoodList;
	private boolean hasReadBindDevice;
	private boolean hasReadLocSetting;
	private boolean hasReadGeofence;
	private boolean hasReadAttence;
	private boolean hasReadFamilyNumber;
	private boolean hasReadUse;
	private boolean hasReadRegister;
	/**
	 * Unlike the other flags, this one is read through isFirstRun() and written through
	 * setFirstRun(), so bean tools see the property as firstRun rather than isFirstRun.
	 */
	private boolean isFirstRun;
	
	
	public boolean isHasReadFoodList() {
		return hasReadFoodList;
	}
	public void setHasReadFoodList(boolean hasReadFoodList) {
		this.hasReadFoodList = hasReadFoodList;
	}
	public boolean isFirstRun() {
		return isFirstRun;
	}
	public void setFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
	}
	public boolean isHasReadUse() {
		return hasReadUse;
	}
	public void setHasReadUse(boolean hasReadUse) {
		this.hasReadUse = hasReadUse;
	}
	public boolean isHasReadFamilyNumber() {
		return hasReadFamilyNumber;
	}
	public void setHasReadFamilyNumber(boolean hasReadFamilyNumber) {
		this.hasReadFamilyNumber = hasReadFamilyNumber;
	}
	public boolean isHasReadAttence() {
		return hasReadAttence;
	}
	public void setHasReadAttence(boolean hasReadAttence) {
		this.hasReadAttence = hasReadAttence;
	}
	public boolean isHasReadGeofence() {
		return hasReadGeofence;
	}
	public void setHasReadGeofence(boolean hasReadGeofence) {
		this.hasReadGeofence = hasReadGeofence;
	}
	public boolean isHasReadLocSetting() {
		return hasReadLocSetting;
	}
	public void setHasReadLocSetting(boolean hasReadLocSetting) {
		this.hasReadLocSetting = hasReadLocSetting;
	}
	public boolean isHasReadBindDevice() {
		return hasReadBindDevice;
	}
	public void setHasReadBindDevice(boolean hasReadBindDevice) {
		this.hasReadBindDevice = hasReadBindDevice;
	}
	public boolean isHasReadRegister() {
		return hasReadRegister;
	}
	public void setHasReadRegister(boolean hasReadRegister) {
		this.hasReadRegister = hasReadRegister;
	}
	
}
