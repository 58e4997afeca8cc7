/*
 * A serializable bean pairing a camera's own id with its CameraConfigVO; the two are set and read
 * separately, and the id is 0 until set.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 摄像头
 */
public class CameraVO implements Serializable {
	private int id;//摄像头id
	/**
	 * Null when the server sends none.
	 */
	private CameraConfigVO cameraConfig;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public CameraConfigVO getCameraConfig() {
		return cameraConfig;
	}

	public void setCameraConfig(CameraConfigVO cameraConfig) {
		this.cameraConfig = cameraConfig;
	}
}
