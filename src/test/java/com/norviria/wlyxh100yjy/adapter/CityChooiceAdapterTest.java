/*
 * Checks the section index of CityChooiceAdapter. After setData, getPositionForSection gives the
 * index of the first city under a lowercase letter, gives 0 for '#' when the list starts with a
 * name that is not a letter, and gives -1 for letters with no city. A later setData rebuilds the
 * index.
 */
package com.norviria.wlyxh100yjy.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norviria.wlyxh100yjy.vo.T_City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityChooiceAdapterTest {

	@Test
	public void findsTheFirstCityOfEachPinyinLetter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityChooiceAdapter adapter = new CityChooiceAdapter(activity);
		List<T_City> cities = new ArrayList<T_City>();
		// The names are in section order, with the name starting with a digit first, as an index
		// list expects.
		for (String name : new String[] { "1号城", "北京", "保定", "成都", "上海" }) {
			T_City city = new T_City();
			city.setCityName(name);
			cities.add(city);
		}
		adapter.setData(cities);
		assertEquals(0, adapter.getPositionForSection('#'));
		assertEquals(1, adapter.getPositionForSection('b'));
		assertEquals(3, adapter.getPositionForSection('c'));
		assertEquals(4, adapter.getPositionForSection('s'));
		assertEquals(-1, adapter.getPositionForSection('z'));

		// a filtered list replaces the letters
		adapter.setData(cities.subList(3, 5));
		assertEquals(-1, adapter.getPositionForSection('b'));
		assertEquals(1, adapter.getPositionForSection('s'));
	}
}
