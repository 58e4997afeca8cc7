package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.SchoolVo;

/**
 * Schools of the chosen city, one name per row. It shares the city row layout, whose letter
 * header stays hidden here.
 */
public class SchoolChooiceAdapter extends AppAdapter<SchoolVo> {

	public SchoolChooiceAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_city, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(mlist.get(position).getName());
		return convertView;
	}
}
