/*
 * Binds one watch per row, building its avatar address by putting the logged-in user's touxiang
 * before the watch's own image name.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

/**
 * The watches bound to the account: avatar, name and IMEI of each.
 */
public class ObjectListAdapter extends AppAdapter<UsedVO> {
	private UserVO user;

	public ObjectListAdapter(Activity activity) {
		super(activity);
		// The user is read once here, so a later change of account reaches rows only through a new
		// adapter.
		user = Setting.getInstance(activity).getUser();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_object_list_view_item, null);
		}
		// Reads mlist directly; with a null list getCount is 0, so no row is bound.
		UsedVO vo = mlist.get(position);
		MQuery mq = new MQuery(convertView);
		String url = user.getTouxiang() + vo.getTopImg();
		mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
		mq.id(R.id.name).text(vo.getName());
		mq.id(R.id.tv_imei).text("IMEI:" + vo.getImei());
		return convertView;
	}
}
