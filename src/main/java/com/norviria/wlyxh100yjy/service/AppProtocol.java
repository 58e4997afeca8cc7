/*
 * Builds the text frames sent to the server: "YXKJ", a four-digit length, a one-char protocol
 * type, the content, and then "ED".
 */
package com.norviria.wlyxh100yjy.service;

import java.text.NumberFormat;

public class AppProtocol {

	// 发送的心跳包
	public static String getHeard() {
		return buildFrame(0,"0", "");
	}
	
	//发送聊天
	public static String getChat(String content){
		return buildFrame(content.length(), "a", content);
		
	}
	
	//登陆验证,第一次登陆认证
	public static String getAuth(String mobile,String secretKey){
		StringBuffer sb = new StringBuffer(mobile);
		sb.append("&").append(secretKey);
		String authContent = sb.toString();
		return buildFrame(authContent.length(), "1", authContent);
	}
	
	//通用报文组装：YXKJ + 长度 + 协议类别 + 内容 + ED
	private static String buildFrame(Integer length,String protocolNumber,String content){
		StringBuffer sb  = new StringBuffer();
		sb.append("YXKJ");
		StringBuffer crcContent = new StringBuffer();
		crcContent.append(getPackageLength(length));
		crcContent.append(protocolNumber);
		crcContent.append(content);
		sb.append(crcContent.toString());
		sb.append("ED");
		return sb.toString();
	}
	
	private static String getPackageLength(int len){
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumIntegerDigits(4);  
		nf.setMinimumIntegerDigits(4);
		// The length counts the protocol char too, so getChat("hi") gives "0003" and builds
		// "YXKJ0003ahiED", and the heartbeat builds "YXKJ00010ED". A value with more than four
		// digits loses its high digits.
		return nf.format(len+1);
	}
	
	
}
