package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 查找到的用户(添加好友)
 */
public class AddFriendVO implements Serializable {
	/**
	 * Kept as text: it is sent as is (user_id, friend_id) and parsed only to refuse adding
	 * oneself.
	 */
	private String userId;
	private String nickName;//昵称
	private String topImage;//头像
	private String lastLoginDate;//最后登录时间 yyyy-MM-dd HH:mm:ss
	private boolean teacher;//是否是老师
	private boolean patriarch;//是否是家长

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public boolean isTeacher() {
		return teacher;
	}

	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

	public boolean isPatriarch() {
		return patriarch;
	}

	public void setPatriarch(boolean patriarch) {
		this.patriarch = patriarch;
	}
}
