package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * A row of the T_City table of the bundled city database. The fields are named as its columns,
 * which the queries name ("CityName", "ProID").
 */
public class T_City implements Serializable, Comparable<T_City> {
	/**
	 * Static, so Mdb stores no column for it. Chinese collation orders names by pinyin.
	 */
	private static final Collator PINYIN = Collator.getInstance(Locale.CHINA);

	private String CityName;//城市名称
	private int ProID;//所属省份, the ProSort of its T_Province

	/**
	 * Orders by the pinyin of the city name, as the letter index of the city list expects. A
	 * null name sorts first.
	 */
	@Override
	public int compareTo(T_City another) {
		String a = CityName == null ? "" : CityName;
		String b = another.getCityName() == null ? "" : another.getCityName();
		synchronized (PINYIN) {
			return PINYIN.compare(a, b);
		}
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public int getProID() {
		return ProID;
	}

	public void setProID(int proID) {
		ProID = proID;
	}
}
