package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * Posted after a child's profile is saved, so open screens can show the new values without a
 * reload.
 */
public class EditBabyVo implements Serializable {
	private int babyid;//宝宝id
	private String name;//宝宝名字
	private String birth;//生日 yyyy-MM-dd
	private String head;//头像文件名
	private String sex;//"男" 或 "女"
	/**
	 * 城市. The edit screen does not set it, so it reads null there.
	 */
	private String city;

	public int getBabyid() {
		return babyid;
	}

	public void setBabyid(int babyid) {
		this.babyid = babyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
