package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 考勤记录, parsed from the "data" list of the attendance request: one swipe of a card at the
 * school gate. ShuttleAdapter shows who swiped, when, and whether the child came in or left.
 */
public class AttendanceVo implements Serializable {

	private String name;//刷卡的接送人姓名

	private String relation;//接送人与宝宝的关系

	private String cardTime;//刷卡时间 yyyy-MM-dd HH:mm:ss

	/**
	 * 1 入园, 2 离园.
	 */
	private int type;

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

	public String getCardTime() {
		return cardTime;
	}

	public void setCardTime(String cardTime) {
		this.cardTime = cardTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
