/*
 * Sorts cities by the pinyin of their names and expects a null name first.
 */
package com.norviria.wlyxh100yjy.vo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T_CityTest {

	@Test
	public void sortsByPinyinOfTheNameWithNoNameFirst() {
		List<T_City> cities = new ArrayList<T_City>();
		for (String name : new String[] { "上海", "长沙", null, "北京", "西安", "阿坝", "厦门" }) {
			T_City city = new T_City();
			city.setCityName(name);
			cities.add(city);
		}
		Collections.sort(cities);
		List<String> names = new ArrayList<String>();
		for (T_City city : cities) {
			names.add(city.getCityName());
		}
		// The expected order matches the first characters' readings in sequence: a, bei, chang,
		// shang, xi, xia.
		assertEquals("[null, 阿坝, 北京, 长沙, 上海, 西安, 厦门]", names.toString());
	}
}
