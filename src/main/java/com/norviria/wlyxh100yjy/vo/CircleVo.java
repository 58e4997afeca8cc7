package com.norviria.wlyxh100yjy.vo;

/**
 * 圈子动态: the post's id, likes and comments are those of its CircleInfoVo.
 */
public class CircleVo extends CircleInfoVo {
	private int userId;//发布人id
	private String name;//发布人名字
	private String topimage;//发布人头像
	private String content;//内容
	private String createDate;//发布时间 yyyy-MM-dd HH:mm:ss
	/**
	 * Picture file names, joined to the user's picture prefixes; an empty one is not shown.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTopimage() {
		return topimage;
	}

	public void setTopimage(String topimage) {
		this.topimage = topimage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getImg5() {
		return img5;
	}

	public void setImg5(String img5) {
		this.img5 = img5;
	}
}
