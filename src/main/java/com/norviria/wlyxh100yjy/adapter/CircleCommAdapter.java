/*
 * Renders a list of CircleCommVo comments into item_circlecomm rows with avatar, nickname,
 * relative time and text, prefixing replies with "回复 " plus the replied-to nickname. Tapping an
 * avatar opens the profile edit screen for the current user's own comments and that user's detail
 * screen for anyone else's.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.InfoUserChangeActivity;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.CircleCommVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class CircleCommAdapter extends BaseAdapter{
	
	/**
	 * Kept by reference; null shows zero rows.
	 */
	private List<CircleCommVo> list;
	private Activity mActivity;
	private UserVO user;

	public CircleCommAdapter(Activity activity) {
		this.mActivity = activity;
		this.user = Setting.getInstance(activity).getUser();
	}

	public void setData(List<CircleCommVo> data) {
		this.list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; rows are reached only through getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_circlecomm, null);
		}
		final CircleCommVo vo = list.get(index);
		ImageView head = ViewHolder.get(convertView, R.id.head);
		// The avatar URL is the user's touxiang prefix joined with the commenter's image path.
		String url = user.getTouxiang() + vo.getTop_img();
		NetAccess.image(head, url, R.drawable.header_icon,
				R.drawable.header_icon);
		head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the current user at tap time rather than using the stored snapshot.
				if (Setting.getInstance(mActivity).getUser()
						.getUser_id() == vo.getUser_id()) {
					mActivity.startActivity(new Intent(mActivity,
							InfoUserChangeActivity.class));
				} else {
					WindowsUtil
							.getInstance()
							.goInfoUserDetailActivity(mActivity,
									vo.getNick_name(), vo.getUser_id(), vo.getTop_img());
				}
			}
		});
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(vo.getNick_name());
		TextView time = ViewHolder.get(convertView, R.id.time);
		time.setText(StringUtil.ago(vo.getCreate_date()));
		TextView content = ViewHolder.get(convertView, R.id.content);
		StringBuffer sb = new StringBuffer();
		// For a reply to nickname A with content "hi" the text becomes "回复 A hi".
		if(vo.isIs_rcomment()){
			sb.append("回复 "+ vo.getRcomment_nick_name()+" ");
		}
		sb.append(vo.getContent());
		content.setText(sb.toString());
		return convertView;
	}

}
