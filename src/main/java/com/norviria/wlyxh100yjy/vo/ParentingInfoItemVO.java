package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 育儿资讯的一篇文章
 */
public class ParentingInfoItemVO implements Serializable {
	private String title;//标题
	private String image;//图片, appended to the user's xiaotu prefix
	private String url;//文章地址, appended to the user's guanggao prefix
	private boolean main;//头条, shown with the large layout

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}
}
