/*
 * Carries one command as a pair of strings, a protocol number and its content, through plain
 * getters and setters with no checks; both fields start null.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class AppCommandVO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String protocolNumber; // 协议编号
	private String content; //内容
	public String getProtocolNumber() {
		return protocolNumber;
	}
	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
