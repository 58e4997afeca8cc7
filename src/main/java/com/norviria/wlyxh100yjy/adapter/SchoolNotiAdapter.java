/*
 * Lists school notices, each with an icon picked by its notice type plus title, date and summary
 * text. Tapping a row opens a "通知详情" web view at the user's notice prefix joined to the row's html
 * path. The list is replaced as a whole by setData; before that call it shows no rows.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.SchoolNotiVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class SchoolNotiAdapter extends BaseAdapter {

	/**
	 * Null until setData; getCount then reports zero rows.
	 */
	private List<SchoolNotiVo> list;
	private Activity mactivity;
	/**
	 * Read once in the constructor; its notice value prefixes every detail url.
	 */
	private UserVO user;

	public SchoolNotiAdapter(Activity activity) {
		mactivity = activity;
		Setting setting = Setting.getInstance(activity);
		user = setting.getUser();
	}

	public void setData(List<SchoolNotiVo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mactivity).inflate(R.layout.item_schoolnoti, null);
		}
		SchoolNotiVo vo = list.get(index);
		ImageView pic = ViewHolder.get(convertView, R.id.pic);
		// Types 1, 2 and 3 each have their own icon; every other value, including 0 or negative
		// ones, gets the general notice icon.
		switch (vo.getNoticeType()) {
		case 1:
			pic.setImageResource(R.drawable.icon_noti_banji);
			break;
		case 2:
			pic.setImageResource(R.drawable.icon_noti_nianji);
			break;
		case 3:
			pic.setImageResource(R.drawable.icon_noti_xuexiao);
			break;
		default:
			pic.setImageResource(R.drawable.icon_noti_tongzhi);
			break;
		}
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(vo.getTitle());

		TextView time = ViewHolder.get(convertView, R.id.time);
		time.setText(vo.getCreateDate());

		TextView content = ViewHolder.get(convertView, R.id.content);
		content.setText(vo.getTipContent());
		// Each bind replaces the row's listener, so the click always targets the index this view
		// was last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The VO is looked up from the current list at click time rather than captured at
				// bind time.
				String url = user.getNotice() + list.get(index).getHtmlPath();
				WindowsUtil.getInstance().goWebViewActivity(mactivity, "通知详情", url, false);
			}
		});
		return convertView;
	}

}
