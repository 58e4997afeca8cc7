/*
 * Plain serializable bean for one pick-up person of a child; each accessor stores or returns its
 * field unchanged, with no checks.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 接送人 of a child
 */
public class ShuttleVo implements Serializable {
	/**
	 * An int, so 0 until set.
	 */
	private int id;//接送人id
	/**
	 * Kept as text, so a card number with leading zeros keeps them.
	 */
	private String card;//考勤卡号
	private String name;//姓名
	private String relation;//与宝宝的关系
	private String mobile;//手机号码
	private String img;//头像, appended to the user's touxiang prefix

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
