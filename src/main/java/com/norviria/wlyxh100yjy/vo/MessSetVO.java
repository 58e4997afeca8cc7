/*
 * Holds four alert switches, each a boolean with a getter and setter and each false on a new
 * instance; no switch depends on another.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class MessSetVO implements Serializable{
	
	private boolean tlbj;//体重异常
	private boolean lkzl;// 离开重量
	private boolean dlbz;// 电量不足
	private boolean pzbj;// 拍照报警
	
	public boolean isDlbz() {
		return dlbz;
	}
	public void setDlbz(boolean dlbz) {
		this.dlbz = dlbz;
	}
	public boolean isLkzl() {
		return lkzl;
	}
	public void setLkzl(boolean lkzl) {
		this.lkzl = lkzl;
	}
	public boolean isPzbj() {
		return pzbj;
	}
	public void setPzbj(boolean pzbj) {
		this.pzbj = pzbj;
	}
	public boolean isTlbj() {
		return tlbj;
	}
	public void setTlbj(boolean tlbj) {
		this.tlbj = tlbj;
	}
	
	
}
