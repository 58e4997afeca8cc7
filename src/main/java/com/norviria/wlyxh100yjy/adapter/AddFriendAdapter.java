package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.AddFriendVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

/**
 * Users found by the add-friend search: avatar, nickname and whether the user is a teacher or a
 * parent.
 */
public class AddFriendAdapter extends AppAdapter<AddFriendVO> {
	private UserVO user;

	public AddFriendAdapter(Activity ctx) {
		super(ctx);
		user = Setting.getInstance(ctx).getUser();
	}

	/**
	 * Keeps the caller's list itself; a null list shows no rows.
	 */
	public void setDataChange(List<AddFriendVO> list) {
		setData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_addfriend_item, null);
		}
		AddFriendVO vo = getItem(position);
		MQuery mq = new MQuery(convertView);
		String url = user.getTouxiang() + vo.getTopImage();
		mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
		mq.id(R.id.name).text(vo.getNickName() == null ? "" : vo.getNickName());
		// Set on every bind, so a recycled row doesn't keep the previous user's role.
		if (vo.isTeacher()) {
			mq.id(R.id.position).text("老师");
		} else if (vo.isPatriarch()) {
			mq.id(R.id.position).text("家长");
		} else {
			mq.id(R.id.position).text("");
		}
		return convertView;
	}
}
