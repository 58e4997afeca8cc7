package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 摄像头配置
 */
public class CameraConfigVO implements Serializable {
	private int id;//配置id
	private String camId;//摄像头UUID
	private String name;//摄像头名称
	private String addr;//摄像头地址
	/**
	 * Comma-separated periods, each "HHmmHHmm" (start then end), e.g. "08001130,14001700".
	 */
	private String openTime;
	/**
	 * The accessors are isOpen()/setIsOpen(), so fastjson reads the key "isOpen" and writes
	 * "open".
	 */
	private boolean isOpen;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCamId() {
		return camId;
	}

	public void setCamId(String camId) {
		this.camId = camId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
