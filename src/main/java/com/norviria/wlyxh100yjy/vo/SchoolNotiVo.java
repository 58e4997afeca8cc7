package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 学校通知
 */
public class SchoolNotiVo implements Serializable {
	/**
	 * 1 班级, 2 年级, 3 学校; 4 is left out of school notices, and anything else is shown as a
	 * general notice.
	 */
	private int noticeType;
	private String title;//标题
	private String tipContent;//摘要
	private String createDate;//发布时间
	private String htmlPath;//详情页, appended to the user's notice prefix

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTipContent() {
		return tipContent;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
}
