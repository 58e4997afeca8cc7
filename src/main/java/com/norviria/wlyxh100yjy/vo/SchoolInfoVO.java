package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 校园风采的一个栏目
 */
public class SchoolInfoVO implements Serializable {
	/**
	 * 1000 or 1001 老师简介, 1002 教学环境, 1003 招生信息, 1004 联系我们.
	 */
	private int type;
	private String url;//栏目网页, appended to the user's guanggao prefix

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
