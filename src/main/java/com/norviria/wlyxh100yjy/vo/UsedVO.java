/*
 * Holds one bound device's record: its identifiers, versions, battery and step counts, two
 * coordinate pairs, its last location, the owner's details and several boolean flags. Numbers and
 * flags are stored as boxed types that start at 0, 0.0 or false. All of them except isOnline and
 * fallState are read through primitive getters, so a fresh object reports zeros and false.
 * setBdLng is the only setter that skips a null argument.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class UsedVO implements Serializable
{
	private String		 agreementVersion;
	private String		 bindcode;
	/**
	 * The non-null start values keep the unboxing in getBattery and the other primitive getters
	 * from throwing on an object whose fields were never set.
	 */
	private Integer		 battery       = 0;
	private Double		 bdLat         = 0.0;	
	private Double		 bdLng         = 0.0;
	private String		 bluetoothVersion;
	private String		 firstUseDate;
	private Integer		 foots         = 0;
	/**
	 * id, babyId and jxcTerminalId all read 0 until they are set, and the class gives 0 no special
	 * meaning.
	 */
	private Integer		 id            = 0;
	private String		 imei;
	private Integer		 babyId        = 0;
	private Integer		 jxcTerminalId = 0;
	private String		 kernelVersion;
	private String		 lastLocateAddress;
	private String		 lastLocateDate;
	private String		 locateType;
	private String		 mobile;
	private String		 name;
	/**
	 * orgLat and orgLng are a separate pair from bdLat and bdLng, and this class does no
	 * conversion between the two pairs.
	 */
	private Double		 orgLat        = 0.0;
	private Double		 orgLng        = 0.0;
	private String		 softwareVersion;
	private String		 topImg;
	private Boolean		 foot          = false;
	private Boolean		 full          = false;
	private Boolean		 bluetooth     = false;
	/**
	 * This flag is exposed as a boxed Boolean through getIsOnline and setIsOnline. Calling
	 * setIsOnline(null) stores null, and getIsOnline then returns null.
	 */
	private Boolean		 isOnline = false;
	/**
	 * fallState has two setters. Passing a primitive boolean picks setFallState(boolean), which
	 * always stores true or false. Passing a Boolean object, or a literal null, picks
	 * setFallState(Boolean), which can store null, and getFallState returns the stored value as it
	 * is.
	 */
	private Boolean 	 fallState = false;

	/** 获得Bindcode */
	public String getBindcode() {
		return bindcode;
	}

	/** 设置Bindcode */
	public void setBindcode(String bindcode) {
		this.bindcode = bindcode;
	}

	/** 获得AgreementVersion */
	public String getAgreementVersion() {
		return agreementVersion;
	}

	/**
	 * This getter returns the boxed value unchanged, unlike the flag getters that return
	 * primitives.
	 */
	public Boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(Boolean online) {
		isOnline = online;
	}

	/** 设置AgreementVersion */
	public void setAgreementVersion(String agreementVersion) {
		this.agreementVersion = agreementVersion;
	}

	/** 获得Battery */
	public int getBattery() {
		return battery;
	}

	/** 设置Battery */
	public void setBattery(int battery) {
		this.battery = battery;
	}

	/** 获得BdLat */
	public double getBdLat() {
		return bdLat;
	}

	/** 设置BdLat */
	public void setBdLat(double bdLat) {
		this.bdLat = bdLat;
	}

	/** 获得BdLng */
	public double getBdLng() {
		return bdLng;
	}

	/**
	 * A null argument is ignored, so the previous value is kept. On a fresh object that value is
	 * 0.0. setBdLat takes a primitive, so passing it a null Double throws a NullPointerException
	 * in the caller when the value is unboxed.
	 */
	public void setBdLng(Double bdLng) {
		if(bdLng != null){
			this.bdLng = bdLng;
		}
	}

	/** 获得BluetoothVersion */
	public String getBluetoothVersion() {
		return bluetoothVersion;
	}

	/** 设置BluetoothVersion */
	public void setBluetoothVersion(String bluetoothVersion) {
		this.bluetoothVersion = bluetoothVersion;
	}

	/** 获得FirstUseDate */
	public String getFirstUseDate() {
		return firstUseDate;
	}

	/** 设置FirstUseDate */
	public void setFirstUseDate(String firstUseDate) {
		this.firstUseDate = firstUseDate;
	}

	/** 获得Foots */
	public int getFoots() {
		return foots;
	}

	/** 设置Foots */
	public void setFoots(int foots) {
		this.foots = foots;
	}

	/** 获得Id */
	public int getId() {
		return id;
	}

	/** 设置Id */
	public void setId(int id) {
		this.id = id;
	}

	/** 获得Imei */
	public String getImei() {
		return imei;
	}

	/** 设置Imei */
	public void setImei(String imei) {
		this.imei = imei;
	}



	/** 获得JxcTerminalId */
	public int getJxcTerminalId() {
		return jxcTerminalId;
	}

	/** 设置JxcTerminalId */
	public void setJxcTerminalId(int jxcTerminalId) {
		this.jxcTerminalId = jxcTerminalId;
	}

	/** 获得KernelVersion */
	public String getKernelVersion() {
		return kernelVersion;
	}

	/** 设置KernelVersion */
	public void setKernelVersion(String kernelVersion) {
		this.kernelVersion = kernelVersion;
	}

	/** 获得LastLocateAddress */
	public String getLastLocateAddress() {
		return lastLocateAddress;
	}

	/** 设置LastLocateAddress */
	public void setLastLocateAddress(String lastLocateAddress) {
		this.lastLocateAddress = lastLocateAddress;
	}

	/** 获得LastLocateDate */
	public String getLastLocateDate() {
		return lastLocateDate;
	}

	/** 设置LastLocateDate */
	public void setLastLocateDate(String lastLocateDate) {
		this.lastLocateDate = lastLocateDate;
	}

	/** 获得LocateType */
	public String getLocateType() {
		return locateType;
	}

	/** 设置LocateType */
	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	/** 获得Mobile */
	public String getMobile() {
		return mobile;
	}

	/** 设置Mobile */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 获得Name */
	public String getName() {
		return name;
	}

	/** 设置Name */
	public void setName(String name) {
		this.name = name;
	}

	/** 获得OrgLat */
	public double getOrgLat() {
		return orgLat;
	}

	/** 设置OrgLat */
	public void setOrgLat(double orgLat) {
		this.orgLat = orgLat;
	}

	/** 获得OrgLng */
	public double getOrgLng() {
		return orgLng;
	}

	/** 设置OrgLng */
	public void setOrgLng(double orgLng) {
		this.orgLng = orgLng;
	}

	/** 获得SoftwareVersion */
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/** 设置SoftwareVersion */
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/** 获得TopImg */
	public String getTopImg() {
		return topImg;
	}

	/** 设置TopImg */
	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	/** 获得Foot */
	public boolean isFoot() {
		return foot;
	}

	/** 设置Foot */
	public void setFoot(boolean foot) {
		this.foot = foot;
	}

	/** 获得Full */
	public boolean isFull() {
		return full;
	}

	/** 设置Full */
	public void setFull(boolean full) {
		this.full = full;
	}

	/** 获得Bluetooth */
	public boolean isBluetooth() {
		return bluetooth;
	}

	/** 设置Bluetooth */
	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}

	/**
	 * 获取设备身体的跌倒状态
	 * @return fallState 设备身体跌倒状态
	 */
	public Boolean getFallState() { return fallState; }

	/**
	 * 设置设备身体跌倒状态
	 * @param fallState 设备身体跌倒状态
	 */
	public void setFallState(Boolean fallState) { this.fallState = fallState; }

	/**
	 * 获得baby id
	 * @return babyId  babyId
	 */
	public int getBabyId() { return babyId; }

	/**
	 * 设置baby id
	 * @param babyId  babyId
	 */
	public void setBabyId(int babyId) { this.babyId = babyId; }

	/**
	 * 设置设备身体跌倒状态
	 * @param fallState 设备身体跌倒状态
	 */
	public void setFallState(boolean fallState) { this.fallState = fallState; }
}
