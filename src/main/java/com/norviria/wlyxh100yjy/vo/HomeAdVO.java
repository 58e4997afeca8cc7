package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 首页广告
 */
public class HomeAdVO implements Serializable {
	private String title;//标题
	private String view_img;//图片, appended to the user's guanggao prefix
	private String html_path;//详情页, appended to the user's guanggao prefix

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getView_img() {
		return view_img;
	}

	public void setView_img(String view_img) {
		this.view_img = view_img;
	}

	public String getHtml_path() {
		return html_path;
	}

	public void setHtml_path(String html_path) {
		this.html_path = html_path;
	}
}
