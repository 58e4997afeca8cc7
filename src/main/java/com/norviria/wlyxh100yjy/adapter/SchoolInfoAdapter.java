/*
 * Shows one row per SchoolInfoVO with an icon and a label chosen by its numeric type. Tapping a
 * row opens a web view titled with that label, at the user's guanggao prefix joined to the entry's
 * url.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.SchoolInfoVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class SchoolInfoAdapter extends AppAdapter<SchoolInfoVO> {
	/**
	 * Read once in the constructor; its guanggao value prefixes every url opened from this list.
	 */
	private UserVO user;

	public SchoolInfoAdapter(Activity activity) {
		super(activity);
		user = Setting.getInstance(activity).getUser();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_schoolinfo_item, null);
		}
		final SchoolInfoVO schoolInfoVO = mlist.get(position);
		final TextView typeNameTv = ViewHolder.get(convertView, R.id.tv_type_name);
		ImageView img = ViewHolder.get(convertView, R.id.iv_icon);
		// Types 1000 and 1001 share the same label but use different icons; any other type value
		// leaves the icon and label as they were.
		switch (schoolInfoVO.getType()) {
		case 1000:
			img.setBackgroundResource(R.drawable.icon_schoolinfo_info);
			typeNameTv.setText("老师简介");
			break;
		case 1001://老师简介
			img.setBackgroundResource(R.drawable.icon_schoolinfo_teacher);
			typeNameTv.setText("老师简介");
			break;
		case 1002://教学环境
			img.setBackgroundResource(R.drawable.icon_schoolinfo_environment);
			typeNameTv.setText("教学环境");
			break;
		case 1003://招生信息
			img.setBackgroundResource(R.drawable.icon_schoolinfo_admissions);
			typeNameTv.setText("招生信息");
			break;
		case 1004://联系我们
			img.setBackgroundResource(R.drawable.icon_schoolinfo_contact);
			typeNameTv.setText("联系我们");
			break;
		}
		// A new listener is attached on each bind and captures this position's VO, replacing the
		// one left by earlier binds of a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = user.getGuanggao()+schoolInfoVO.getUrl();
				// The title is read from the label at click time, so it is whatever the type
				// switch last set.
				WindowsUtil.getInstance().goWebViewActivity(mActivity, typeNameTv.getText().toString(), url, false);
			}
		});
		return convertView;
	}

}
