/*
 * Holds one like on a post: its id and the liking user's id and nickname. userId is camelCase
 * while nick_name keeps snake_case, and the accessors follow each.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 动态的一个赞
 */
public class CirclePraiseVo implements Serializable {
	private int id;//赞id
	private int userId;//点赞用户id
	private String nick_name;//点赞用户昵称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
