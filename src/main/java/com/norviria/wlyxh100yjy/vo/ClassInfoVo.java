/*
 * Holds one member of a class: class and school names, the person's name, picture path, relation,
 * app user id, mobile, and whether the person is a teacher. It has only plain accessors, and every
 * field starts as null, 0 or false.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class ClassInfoVo implements Serializable {
	private String className;
	private String name;
	private String school;
	private String top_image;
	private String relation;
	private int app_user_id;
	private String mobile;
	private boolean isteacher;

	/**
	 * Reads the same isteacher field as isIsteacher(), so the two getters always agree;
	 * setIsteacher is the only writer.
	 */
	public boolean isteacher() {
		return isteacher;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getTop_image() {
		return top_image;
	}

	public void setTop_image(String top_image) {
		this.top_image = top_image;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getApp_user_id() {
		return app_user_id;
	}

	public void setApp_user_id(int app_user_id) {
		this.app_user_id = app_user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isIsteacher() {
		return isteacher;
	}

	public void setIsteacher(boolean isteacher) {
		this.isteacher = isteacher;
	}
	
	
}
