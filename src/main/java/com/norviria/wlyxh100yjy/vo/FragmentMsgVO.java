/*
 * Holds one message summary: content, sender mobile and user, title, picture, message type and
 * count, ids and local timestamps. compareTo orders instances newest first by parsing the
 * createDate string, the reverse of a plain ascending time sort.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class FragmentMsgVO implements Serializable,Comparable<FragmentMsgVO>{

	private String contant;
	private String createDate;
	private String fromMobile;
	private String fromUser;
	private int id;
	private int msgCount;
	private int msgType;
	private String title;
	private String topImage;
	private int uid;
	private long _updateTime; // 更新时间
	private long _addTime; // 创建时间
	
	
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
	/**
	 * Parses both createDate strings with yyyy-MM-dd HH:mm:ss and returns -1 when this one is
	 * later, so sorting puts newer items first; for example, 10:00:05 against 10:00:00 on the same
	 * day gives -1, and equal times give 0. A ParseException is printed and the result is 0, so an
	 * unparsable date ties with everything, while a null createDate makes parse throw
	 * NullPointerException.
	 */
	@Override
	public int compareTo(FragmentMsgVO another) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			if (df.parse(this.getCreateDate()).getTime() > df.parse(another.getCreateDate()).getTime()) {
				return -1;
			} else if (df.parse(this.getCreateDate()).getTime() < df.parse(another.getCreateDate()).getTime()) {
				return 1;
			} else{
				return 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public String getContant() {
		return contant;
	}
	public void setContant(String contant) {
		this.contant = contant;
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
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTopImage() {
		return topImage;
	}
	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}

}
