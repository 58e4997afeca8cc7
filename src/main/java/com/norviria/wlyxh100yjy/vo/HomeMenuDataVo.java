package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * A home menu entry shown with a local icon that opens a local screen.
 */
public class HomeMenuDataVo implements Serializable {
	private int type;//入口类型, 2 is the attendance entry
	private int drawableId;//图标
	private String name;//名称
	/**
	 * The screen opened on click. The attendance entry changes it per child, so it has a setter.
	 */
	private Class<?> clazz;

	public HomeMenuDataVo(int type, int drawableId, String name, Class<?> clazz) {
		this.type = type;
		this.drawableId = drawableId;
		this.name = name;
		this.clazz = clazz;
	}

	public int getType() {
		return type;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getName() {
		return name;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
}
