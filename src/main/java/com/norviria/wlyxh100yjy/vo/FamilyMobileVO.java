/*
 * Holds up to eight family phone numbers in fixed slots one to eight, each with its own getter and
 * setter. There is no list or index access, so code that walks the slots must call each accessor
 * by name, and unset slots are null.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class FamilyMobileVO implements Serializable{
	private static final long serialVersionUID = 1L;
	//亲情号码
	private String familyNumber1 ;
	/**
	 * The slots are independent: setting one never shifts or clears another, so an empty slot can
	 * sit between filled ones, and duplicate numbers are kept as given.
	 */
	private String familyNumber2 ;
	private String familyNumber3 ;
	private String familyNumber4 ;
	private String familyNumber5 ;
	private String familyNumber6 ;
	private String familyNumber7 ;
	private String familyNumber8 ;
	
	public String getFamilyNumber1() {
		return familyNumber1;
	}
	public void setFamilyNumber1(String familyNumber1) {
		this.familyNumber1 = familyNumber1;
	}
	public String getFamilyNumber2() {
		return familyNumber2;
	}
	public void setFamilyNumber2(String familyNumber2) {
		this.familyNumber2 = familyNumber2;
	}
	public String getFamilyNumber3() {
		return familyNumber3;
	}
	public void setFamilyNumber3(String familyNumber3) {
		this.familyNumber3 = familyNumber3;
	}
	public String getFamilyNumber4() {
		return familyNumber4;
	}
	public void setFamilyNumber4(String familyNumber4) {
		this.familyNumber4 = familyNumber4;
	}
	public String getFamilyNumber5() {
		return familyNumber5;
	}
	public void setFamilyNumber5(String familyNumber5) {
		this.familyNumber5 = familyNumber5;
	}
	public String getFamilyNumber6() {
		return familyNumber6;
	}
	public void setFamilyNumber6(String familyNumber6) {
		this.familyNumber6 = familyNumber6;
	}
	public String getFamilyNumber7() {
		return familyNumber7;
	}
	public void setFamilyNumber7(String familyNumber7) {
		this.familyNumber7 = familyNumber7;
	}
	public String getFamilyNumber8() {
		return familyNumber8;
	}
	public void setFamilyNumber8(String familyNumber8) {
		this.familyNumber8 = familyNumber8;
	}
	
	
}
