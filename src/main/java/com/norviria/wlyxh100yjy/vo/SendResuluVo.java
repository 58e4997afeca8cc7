/*
 * Pairs an int result code with a text field to describe the outcome of a send. The constants list
 * the known codes. The class does not implement Serializable.
 */
package com.norviria.wlyxh100yjy.vo;

public class SendResuluVo {
	/**
	 * The codes are 0 for OK, 1 for closed, 2 for disconnected and 3 for not connected, written in
	 * hex, plus 100 for an unknown error.
	 */
	public static final int RESULT_OK = 0X00;
	public static final int RESULT_DISCONNECTED = 0X02;
	public static final int RESULT_CLOSED = 0X01;
	public static final int RESULT_NOCONNECTED = 0X03;
	public static final int RESULT_UNKNOWERROR = 100;

	private int		 result;
	private String resome;

	/**
	 * result is left at its default of 0, which equals RESULT_OK, so an object built this way
	 * reads as a success until setResult is called.
	 */
	public SendResuluVo() {

	}

	public SendResuluVo(int reslut, String resome) {
		this.result = reslut;
		this.resome = resome;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int reslut) {
		this.result = reslut;
	}

	public String getResome() {
		return resome;
	}

	public void setResome(String resome) {
		this.resome = resome;
	}
	
}
