package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.LoadLocusVO;

import java.util.List;

/**
 * The watch's past locations in the chosen time range: time and address of each point.
 */
public class HistoryRecoreAdapter extends AppAdapter<LoadLocusVO> {

	public HistoryRecoreAdapter(Activity ctx) {
		super(ctx);
	}

	/**
	 * Keeps the caller's list itself; a null list shows no rows.
	 */
	public void setDataChange(List<LoadLocusVO> list) {
		setData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_history_record_item, null);
		}
		LoadLocusVO vo = getItem(position);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		time.setText(vo.getLocate_date());
		TextView addr = ViewHolder.get(convertView, R.id.tv_addr);
		addr.setText(vo.getAddress());
		return convertView;
	}
}
