package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;

/**
 * Camera list of the video screens' drop-down: one row per camera with its name and whether it is
 * online (isLogin 0 is offline, which VideoPlayControl refuses to play).
 */
public class VideoListAdapter extends AppAdapter<DeviceInfo> {

	public VideoListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_videolist, null);
		}
		DeviceInfo info = mlist.get(position);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(info.getDeviceName());
		TextView state = ViewHolder.get(convertView, R.id.state);
		state.setText(info.getIsLogin() == 0 ? "离线" : "在线");
		return convertView;
	}
}
