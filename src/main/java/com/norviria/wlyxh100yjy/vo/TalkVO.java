package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 对讲语音, a voice message recorded for a watch and kept in the local database.
 */
public class TalkVO implements Serializable {
	private int uid;//手表(UsedVO)id, the rows are queried by it
	private String name;//手表名称
	private String img;//手表头像
	private String videoPath;//录音文件路径
	private boolean issend;//是否是发出的
	/**
	 * Creation and update times, kept by Mdb as for the other stored VOs.
	 */
	private long _addTime;
	private long _updateTime;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public boolean isIssend() {
		return issend;
	}

	public void setIssend(boolean issend) {
		this.issend = issend;
	}

	public long get_addTime() {
		return _addTime;
	}

	public void set_addTime(long _addTime) {
		this._addTime = _addTime;
	}

	public long get_updateTime() {
		return _updateTime;
	}

	public void set_updateTime(long _updateTime) {
		this._updateTime = _updateTime;
	}
}
