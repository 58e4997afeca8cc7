package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 手表报警提示, built from a watch alarm and carried by its notification to the map screen.
 */
public class MsgPromptVO implements Serializable {
	private String imei;//报警手表的imei
	/**
	 * Set by the receiver to the alarm key: "pzbj", "tlbj", "dlbz" or "lkzl".
	 */
	private String type;
	private String title;//提示文字
	private String content;//原始推送内容

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
