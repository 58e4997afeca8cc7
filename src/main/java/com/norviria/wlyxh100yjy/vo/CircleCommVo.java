/*
 * Holds one comment on a post: who wrote it, its text and time, and, when it answers another
 * comment, that author's nickname. Field names keep snake_case and the accessors copy them as
 * written, so getUser_id and setTop_img are the bean names.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 动态的一条评论
 */
public class CircleCommVo implements Serializable {
	private int id;//评论id
	/**
	 * An int, so it reads 0 when never set rather than null.
	 */
	private int user_id;//评论人id
	private String nick_name;//评论人昵称
	private String top_img;//评论人头像
	private String content;//评论内容
	private String create_date;//评论时间
	/**
	 * True when the comment replies to another one, whose author is rcomment_nick_name. Bean
	 * tools see the property as "is_rcomment".
	 */
	private boolean is_rcomment;
	private String rcomment_nick_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getTop_img() {
		return top_img;
	}

	public void setTop_img(String top_img) {
		this.top_img = top_img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public boolean isIs_rcomment() {
		return is_rcomment;
	}

	public void setIs_rcomment(boolean is_rcomment) {
		this.is_rcomment = is_rcomment;
	}

	/**
	 * Left null unless set, so it is only worth showing when is_rcomment is true.
	 */
	public String getRcomment_nick_name() {
		return rcomment_nick_name;
	}

	public void setRcomment_nick_name(String rcomment_nick_name) {
		this.rcomment_nick_name = rcomment_nick_name;
	}
}
