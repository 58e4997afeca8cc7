package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 班级
 */
public class MClassVo implements Serializable {
	private int id;//班级id, 0 when no class is chosen
	private String name;//班级名称
	/**
	 * Whether the class is ticked when a notice is posted to several classes. The accessors are
	 * isSelect()/setIsSelect().
	 */
	private boolean isSelect;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
