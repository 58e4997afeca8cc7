package com.norviria.wlyxh100yjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
public class AddFriendAdapter extends BaseAdapter {
	private List<AddFriendVO> list;
	private Context context;
	private UserVO user;

	public AddFriendAdapter(Context ctx) {
		this.context = ctx;
		user = Setting.getInstance(context).getUser();
	}

	/**
	 * Keeps the caller's list itself; a null list shows no rows.
	 */
	public void setDataChange(List<AddFriendVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AddFriendVO getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_addfriend_item, null);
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
