package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 育儿资讯: the articles published at one time.
 */
public class ParentingInfoVO implements Serializable {
	private String createDate;//发布时间
	/**
	 * Null when the server sends none; the row then opens nothing.
	 */
	private List<ParentingInfoItemVO> datas;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<ParentingInfoItemVO> getDatas() {
		return datas;
	}

	public void setDatas(List<ParentingInfoItemVO> datas) {
		this.datas = datas;
	}
}
