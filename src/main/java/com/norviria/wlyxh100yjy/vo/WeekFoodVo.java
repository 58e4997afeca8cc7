package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 每周食谱的一餐
 */
public class WeekFoodVo implements Serializable {
	/**
	 * 1 早餐, 2 早点, 3 课间, 4 午餐, 5 午点, 6 晚餐.
	 */
	private int type;
	private String content;//食谱内容
	private String edibleDate;//用餐时间 yyyy-MM-dd HH:mm:ss
	/**
	 * First and last meal of its day in the list, set by the list adapter for the row layout.
	 * The reader of isfirst is isfirst(), not isIsfirst().
	 */
	private boolean isfirst;
	private boolean islast;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEdibleDate() {
		return edibleDate;
	}

	public void setEdibleDate(String edibleDate) {
		this.edibleDate = edibleDate;
	}

	public boolean isfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

	public boolean isIslast() {
		return islast;
	}

	public void setIslast(boolean islast) {
		this.islast = islast;
	}
}
