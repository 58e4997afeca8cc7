package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.CharacterParser;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.T_City;

import java.util.List;

/**
 * Cities sorted by pinyin. A city whose pinyin starts a new letter shows that letter above its
 * name, and getPositionForSection finds the first city of a letter for the side index.
 */
public class CityChooiceAdapter extends AppAdapter<T_City> {

	/**
	 * The lower-case first pinyin letter of each city, '#' when the name starts with no letter.
	 * Worked out once per setData.
	 */
	private char[] sections = new char[0];

	public CityChooiceAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public void setData(List<T_City> list) {
		int size = list == null ? 0 : list.size();
		sections = new char[size];
		for (int i = 0; i < size; i++) {
			sections[i] = sectionOf(list.get(i).getCityName());
		}
		super.setData(list);
	}

	private static char sectionOf(String name) {
		String selling = name == null ? "" : CharacterParser.getInstance().getSelling(name);
		char c = selling.length() == 0 ? '#' : Character.toLowerCase(selling.charAt(0));
		return c >= 'a' && c <= 'z' ? c : '#';
	}

	/**
	 * The position of the first city under letter section (lower case, or '#'), or -1 when no
	 * city has it.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_city, null);
		}
		TextView letter = ViewHolder.get(convertView, R.id.tv);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(mlist.get(position).getCityName());
		// The letter shows on the first city of each letter only.
		if (position == 0 || sections[position] != sections[position - 1]) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(String.valueOf(Character.toUpperCase(sections[position])));
		} else {
			letter.setVisibility(View.GONE);
		}
		return convertView;
	}
}
