package com.norviria.wlyxh100yjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.LoadLocusVO;

import java.util.List;

/**
 * The watch's past locations in the chosen time range: time and address of each point.
 */
public class HistoryRecoreAdapter extends BaseAdapter {
	private List<LoadLocusVO> list;
	private Context context;

	public HistoryRecoreAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Keeps the caller's list itself; a null list shows no rows.
	 */
	public void setDataChange(List<LoadLocusVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public LoadLocusVO getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_history_record_item, null);
		}
		LoadLocusVO vo = getItem(position);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		time.setText(vo.getLocate_date());
		TextView addr = ViewHolder.get(convertView, R.id.tv_addr);
		addr.setText(vo.getAddress());
		return convertView;
	}
}
