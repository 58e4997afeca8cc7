/*
 * Plain serializable bean for a watch's do-not-call periods: four numbered interval strings and
 * four matching switches, each set and read through its own accessor with no checks or conversion.
 * Nothing links a switch to its interval, so a slot can be switched on while its interval is still
 * null.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 禁呼时间段: four fixed slots, each "HHmmHHmm" (start then end) with its own on switch. A slot
 * never set stays null and off.
 */
public class MuteVO implements Serializable {
	/**
	 * Example of the format: "07301130" is start 07:30, end 11:30; the setter stores whatever
	 * string it is given.
	 */
	private String interval1;
	private String interval2;
	private String interval3;
	private String interval4;
	/**
	 * Switch n goes with intervalN; all four are false until set.
	 */
	private boolean openInterval1;
	private boolean openInterval2;
	private boolean openInterval3;
	private boolean openInterval4;

	public String getInterval1() {
		return interval1;
	}

	public void setInterval1(String interval1) {
		this.interval1 = interval1;
	}

	public String getInterval2() {
		return interval2;
	}

	public void setInterval2(String interval2) {
		this.interval2 = interval2;
	}

	public String getInterval3() {
		return interval3;
	}

	public void setInterval3(String interval3) {
		this.interval3 = interval3;
	}

	public String getInterval4() {
		return interval4;
	}

	public void setInterval4(String interval4) {
		this.interval4 = interval4;
	}

	public boolean isOpenInterval1() {
		return openInterval1;
	}

	public void setOpenInterval1(boolean openInterval1) {
		this.openInterval1 = openInterval1;
	}

	public boolean isOpenInterval2() {
		return openInterval2;
	}

	public void setOpenInterval2(boolean openInterval2) {
		this.openInterval2 = openInterval2;
	}

	public boolean isOpenInterval3() {
		return openInterval3;
	}

	public void setOpenInterval3(boolean openInterval3) {
		this.openInterval3 = openInterval3;
	}

	public boolean isOpenInterval4() {
		return openInterval4;
	}

	public void setOpenInterval4(boolean openInterval4) {
		this.openInterval4 = openInterval4;
	}
}
