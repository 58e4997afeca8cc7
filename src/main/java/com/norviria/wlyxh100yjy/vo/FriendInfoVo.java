/*
 * Holds a friend's nickname, avatar and mobile number as three plain strings with getters and
 * setters; each stays null until set, and none is checked or trimmed.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendInfoVo implements Serializable {
	private String nickName;//昵称
	private String topimg;//头像
	private String mobile;//手机号码, also the chat address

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
