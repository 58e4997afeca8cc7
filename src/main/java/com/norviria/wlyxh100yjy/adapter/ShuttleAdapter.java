package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.AttendanceVo;

/**
 * A day's attendance: each card swipe with the shuttle person, the time, and whether the child
 * came in (type 1) or left (type 2).
 */
public class ShuttleAdapter extends AppAdapter<AttendanceVo> {

	public ShuttleAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_attendance, null);
		}
		AttendanceVo vo = mlist.get(position);
		TextView name = ViewHolder.get(convertView, R.id.tv_name);
		name.setText(vo.getName());
		TextView relation = ViewHolder.get(convertView, R.id.relation);
		relation.setText(vo.getRelation());
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		time.setText(vo.getCardTime());
		TextView state = ViewHolder.get(convertView, R.id.state);
		// Any other type shows no label.
		if (vo.getType() == 1) {
			state.setText("入园");
		} else if (vo.getType() == 2) {
			state.setText("离园");
		} else {
			state.setText("");
		}
		return convertView;
	}
}
