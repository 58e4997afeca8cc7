package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * A row of the T_Province table of the bundled city database. The fields are named as its
 * columns, which the queries name ("ProName", "ProSort").
 */
public class T_Province implements Serializable {
	private String ProName;//省份名称
	private int ProSort;//省份编号, which T_City.ProID refers to

	public String getProName() {
		return ProName;
	}

	public void setProName(String proName) {
		ProName = proName;
	}

	public int getProSort() {
		return ProSort;
	}

	public void setProSort(int proSort) {
		ProSort = proSort;
	}
}
