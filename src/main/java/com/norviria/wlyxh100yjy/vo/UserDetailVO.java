/*
 * Plain serializable bean for another user's profile; each accessor stores or returns its field
 * unchanged. Both booleans are false until set, so a profile filled without them reads as not a
 * friend and with the number not offered.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 用户资料, as shown on another user's profile screen.
 */
public class UserDetailVO implements Serializable {
	private String name;//名字
	/**
	 * The underscore stays in the accessor names, so the property is top_img.
	 */
	private String top_img;//头像
	private String mobile;//手机号码
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	private String loginDate;//最后登录时间
	/**
	 * Bean tools see the property as "is_friend".
	 */
	private boolean is_friend;
	private boolean showMobile;//非好友是否可以拨打电话

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTop_img() {
		return top_img;
	}

	public void setTop_img(String top_img) {
		this.top_img = top_img;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public boolean isIs_friend() {
		return is_friend;
	}

	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}

	public boolean isShowMobile() {
		return showMobile;
	}

	public void setShowMobile(boolean showMobile) {
		this.showMobile = showMobile;
	}
}
