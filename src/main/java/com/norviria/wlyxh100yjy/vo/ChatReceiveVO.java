/*
 * Holds one chat message: sender and receiver mobiles, content and type, the sender's nickname and
 * picture, read and send-failure flags, and a local id with timestamps. Instances sort by
 * createDate in ascending time through compareTo, which parses the date string again on each call.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ChatReceiveVO implements Serializable,Comparable<ChatReceiveVO>{
	private static final long serialVersionUID = 1L;
	private String fromMobile;
	private String chatContent;
	private int chatType;
	private String createDate;
	private String nickName;
	private String topImg;
	private int _id;
	private long _updateTime;
	private long _addTime;
	private int uid;
	private String toMobile;
	private boolean isRead;
	private boolean isSendFail;
	private boolean issend; //语音发送状态
	
	
	/**
	 * Parses both createDate strings with the pattern yyyy-MM-dd HH:mm:ss and returns -1 if this
	 * one is earlier, 1 if it is later, and 0 otherwise, so sorting puts older messages first; for
	 * example, 10:00:00 against 10:00:05 on the same day gives -1. A ParseException in either
	 * check is printed and that check is skipped, so unparsable dates compare as 0, while a null
	 * createDate makes parse throw NullPointerException.
	 */
	@Override
	public int compareTo(ChatReceiveVO another) {
		// Built anew on each call, so no SimpleDateFormat instance is shared between callers or
		// threads.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			if (df.parse(this.getCreateDate()).getTime() < df.parse(another.getCreateDate()).getTime()) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			if (df.parse(this.getCreateDate()).getTime() > df.parse(another.getCreateDate()).getTime()) {
				return 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean isRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getChatContent() {
		return chatContent;
	}
	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFromMobile() {
		return fromMobile;
	}
	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}
	public int getChatType() {
		return chatType;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTopImg() {
		return topImg;
	}
	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public long get_updateTime() {
		return _updateTime;
	}
	public void set_updateTime(long _updateTime) {
		this._updateTime = _updateTime;
	}

	public long get_addTime() {
		return _addTime;
	}

	public void set_addTime(long _addTime) {
		this._addTime = _addTime;
	}

	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getToMobile() {
		return toMobile;
	}

	public void setToMobile(String toMobile) {
		this.toMobile = toMobile;
	}

	public boolean isSendFail() {
		return isSendFail;
	}

	public void setSendFail(boolean isSendFail) {
		this.isSendFail = isSendFail;
	}

	public boolean isIssend() {
		return issend;
	}

	public void setIssend(boolean issend) {
		this.issend = issend;
	}
	
	
	
}
