/*
 * Groups one circle post id with its list of praise entries and its list of comments; the lists
 * are stored and returned as given, without copying, and stay null until set.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子信息
 */
public class CircleInfoVo implements Serializable{
	private int id;
	private List<CirclePraiseVo> praise;
	private List<CircleCommVo> comment;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<CirclePraiseVo> getPraise() {
		return praise;
	}
	public void setPraise(List<CirclePraiseVo> praise) {
		this.praise = praise;
	}
	public List<CircleCommVo> getComment() {
		return comment;
	}
	public void setComment(List<CircleCommVo> comment) {
		this.comment = comment;
	}
}
