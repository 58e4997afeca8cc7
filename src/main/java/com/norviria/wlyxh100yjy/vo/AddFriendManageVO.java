package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 好友请求(新好友列表中的一条)
 */
public class AddFriendManageVO implements Serializable {
	private int id;//请求id
	private String nickName;//请求人昵称
	private String topimg;//请求人头像
	private String remark;//验证信息
	/**
	 * "1" came from an account search; any other value is shown as a QR scan.
	 */
	private String source;
	/**
	 * "0" waiting, "1" accepted, "2" refused. Null until set, and callers compare with equals, so
	 * the server must always send it.
	 */
	private String state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTopimg() {
		return topimg;
	}

	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
