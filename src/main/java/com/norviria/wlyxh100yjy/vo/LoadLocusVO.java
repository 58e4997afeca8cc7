package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 历史轨迹的一个点, parsed from the "data" list of loadLocus. HistoryRecoreAdapter shows its
 * time and address.
 */
public class LoadLocusVO implements Serializable {

	private String address;//定位地址

	private String locate_date;//定位时间 yyyy-MM-dd HH:mm:ss

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocate_date() {
		return locate_date;
	}

	public void setLocate_date(String locate_date) {
		this.locate_date = locate_date;
	}
}
