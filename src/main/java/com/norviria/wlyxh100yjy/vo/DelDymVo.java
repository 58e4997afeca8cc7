/*
 * Wraps a single int dymid, which stays 0 until setDymid is called.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class DelDymVo implements Serializable{
	private int dymid;

	public int getDymid() {
		return dymid;
	}

	public void setDymid(int dymid) {
		this.dymid = dymid;
	}
}
