/*
 * Binds chat messages into received (left) and sent (right) row layouts, chosen by isIssend. Each
 * row shows an avatar, content and a time label. The time label is hidden when a message follows
 * the previous one by less than a minute. A resend button appears on failed messages and calls
 * ChatActivity.sendMessage with that message, so the adapter must be built from a ChatActivity.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.ChatActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private List<ChatReceiveVO> list;
	private UserVO user;
	private ViewHolder holder = null;
	private MQuery mq;

	/**
	 * Because getViewTypeCount returns 2, the list keeps these two types in separate recycle
	 * pools. A recycled convertView therefore always has the layout matching its type.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private Context context;
	private ChatActivity chatActivity;

	public ChatAdapter(Context ctx) {
		this.context = ctx;
		this.chatActivity=(ChatActivity) ctx;
		user = Setting.getInstance(context).getUser();
	}

	public void setDataChange(List<ChatReceiveVO> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ChatReceiveVO getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item counts as TYPE_RIGHT, like a sent message.
		if (list != null && list.get(position) != null
				&& !list.get(position).isIssend()) {
			return TYPE_LEFT;
		}
		else return TYPE_RIGHT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0)
			return null;

		// Reading the holder from the tag relies on the separate recycle pools, so a right-layout
		// view is never handed to a left row.
		if (getItemViewType(position) == TYPE_RIGHT) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_chatting_item_right, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else if (getItemViewType(position) == TYPE_LEFT) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_chatting_item_left, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		final ChatReceiveVO vo = getItem(position);
		mq = new MQuery(convertView);
		if (getItemViewType(position) != TYPE_RIGHT) {
			// Use the avatar of the latest received message for incoming items
			String url = user.getTouxiang() + vo.getTopImg();
			for (int i = list.size() - 1; i > 0; i--) {
				ChatReceiveVO chatReceiveVO = list.get(i);
				if (!chatReceiveVO.isIssend()) {
					url = user.getTouxiang() + chatReceiveVO.getTopImg();
					break;
				}
			}
			mq.id(R.id.iv_userhear).image(url, R.drawable.header_icon,
					R.drawable.header_icon);
		} else {
			// Sent rows show the signed-in user's own image.
			String url = user.getTouxiang() + user.getTopimage();
			mq.id(R.id.iv_userhear).image(url, R.drawable.header_icon,
					R.drawable.header_icon);
		}

		mq.id(R.id.chattime).text(DateUtil.time(vo.getCreateDate()));
		mq.id(R.id.tv_chatcontent).text(vo.getChatContent());
		if(vo.isSendFail())
			mq.id(R.id.resend_btn).visibility(View.VISIBLE);
		else mq.id(R.id.resend_btn).visibility(View.GONE);
		 // The listener is attached even when the button is hidden, since only a visible button
		 // can be tapped.
		 mq.id(R.id.resend_btn).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.sendMessage(vo);
					}
				});
		// The first row always shows its time because there is no earlier message to compare
		// against.
		if (position == 0) {
			mq.id(R.id.chattime).visibility(View.VISIBLE);
		} else {
			SimpleDateFormat sf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = null;
			Date before = null;
			// If either date fails to parse, it stays null and the time label is shown.
			try {
				date = sf.parse(vo.getCreateDate());
				before = sf.parse(getItem(position - 1).getCreateDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long sec = (long) (1000);
			Long min = sec * 60;
			// For example, a previous message at 10:00:00 and this one at 10:00:45 differ by
			// 45,000 ms, which is under 60,000, so the label is hidden. At 10:01:00 the gap is
			// exactly 60,000 ms, so the label is shown. A negative gap also hides it.
			if (date != null && before != null
					&& date.getTime() - before.getTime() < min) {
				mq.id(R.id.chattime).visibility(View.GONE);
			} else {
				mq.id(R.id.chattime).visibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/** Item 复用 ViewHolder */
	private static class ViewHolder {
		private ImageView heard;
		private TextView timecontent;
		private TextView content;
		private ImageView resend;

		/**
		 * Finds each child once per inflated row. getView itself addresses these views by id
		 * through MQuery.
		 */
		ViewHolder(View view) {
			heard = (ImageView) view.findViewById(R.id.iv_userhear);
			timecontent = (TextView) view.findViewById(R.id.chattime);
			content = (TextView) view.findViewById(R.id.tv_chatcontent);
			resend = (ImageView) view.findViewById(R.id.resend_btn);
		}
	}
}
