/*
 * Lists SafelyLocaVo records, showing each title prefixed with the chosen baby's name in
 * parentheses, plus the creation date and content. The data list is swapped as a whole through
 * setData; before that call the list shows no rows.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.SafelyLocaVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.List;

public class SafelyLocaAdapter extends BaseAdapter {

	private List<SafelyLocaVo> list;
	/**
	 * Read once from Setting in the constructor, so every row shows the same name.
	 */
	private UsedVo2 chooiceBaby;
	private Activity mactivity;

	public SafelyLocaAdapter(Activity activity) {
		mactivity = activity;
		Setting setting = Setting.getInstance(activity);
		chooiceBaby = setting.getUsedChooice2();
	}

	public void setData(List<SafelyLocaVo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not reached before setData supplies data.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mactivity).inflate(R.layout.item_safelylocation, null);
		}
		final SafelyLocaVo vo = list.get(index);
		TextView titleView = ViewHolder.get(convertView, R.id.title);
		// For a chosen name "A" and a record title "B", the row reads "(A)B".
		titleView.setText("("+chooiceBaby.getName()+")"+vo.getTitle());
		TextView timeView = ViewHolder.get(convertView, R.id.time);
		timeView.setText(vo.getCreateDate());

		TextView contView = ViewHolder.get(convertView, R.id.content);
		contView.setText(vo.getContentFix());

		return convertView;
	}

}
