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
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.FragmentMsgVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

/**
 * Message list. The row title, icon and badge depend on the message type.
 */
public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    public List<FragmentMsgVO> data;
    private Context ctx;

    public MessageListAdapter(Context ctx) {
	this.ctx = ctx;
	this.listContainer = LayoutInflater.from(ctx);
	// The user is read once here, so the avatar base URL stays as it was when the adapter was
	// created.
	this.user = Setting.getInstance(this.ctx).getUser();
    }

    private UserVO user;
    public void setData(List<FragmentMsgVO> vo) {
	data = vo;
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return data == null ? 0 : data.size();
    }

    @Override
    public FragmentMsgVO getItem(int position) {
	return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Every row reports id 0.
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	if (convertView == null) {
	    convertView = listContainer.inflate(R.layout.fragment_mess_listview_item, null);
	    holder = new ViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	FragmentMsgVO vo = getItem(position);
	MQuery mq = new MQuery(convertView, true);
	// Types 1 and 4 show the message title; all other types show the sender.
	if (vo.getMsgType() == 1 || vo.getMsgType() == 4) {
	    holder.name.setText(vo.getTitle());
	} else {
	    holder.name.setText(vo.getFromUser());
	}
	holder.content.setText(vo.getContant());
	holder.time.setText(DateUtil.ago(vo.getCreateDate()));

	// Counts of 99 or more show as "99", so 150 displays "99". A count of 0 hides the badge.
	if (vo.getMsgCount() >= 99) {
	    holder.tipCount.setText("99");
	    holder.tipCount.setVisibility(View.VISIBLE);
	} else {

	    if (vo.getMsgCount() == 0) {
		holder.tipCount.setVisibility(View.GONE);
	    } else {
		holder.tipCount.setText(String.valueOf(vo.getMsgCount()));
		holder.tipCount.setVisibility(View.VISIBLE);
	    }
	}
	// The icon is chosen by message type. Types other than 1, 2, 4, 5, 6 and 7 do not set the
	// photo.
	if (vo.getMsgType() == 1) {
	    mq.id(holder.photo).image(null, R.drawable.notice_icon, R.drawable.notice_icon);
	} else if (vo.getMsgType() == 5) {
	    mq.id(holder.photo).image(null, R.drawable.system_msg_icon, R.drawable.system_msg_icon);
	} else if (vo.getMsgType() == 4) {
	    mq.id(holder.photo).image(null, R.drawable.cookbook_icon, R.drawable.cookbook_icon);
	} else if (vo.getMsgType() == 6) {
	    mq.id(holder.photo).image(null, R.drawable.attendance_icon, R.drawable.attendance_icon);
	} else if (vo.getMsgType() == 2) {
	    // Type 2 builds the avatar URL from the user's base plus the message's image path.
	    String url = user.getTouxiang() + vo.getTopImage();
	    mq.id(holder.photo).image(url, R.drawable.header_icon, R.drawable.header_icon);
	} else if (vo.getMsgType() == 7) {
	    mq.id(holder.photo).image(null, R.drawable.newfriend_icon, R.drawable.newfriend_icon);
	}
	return convertView;
    }

    private final class ViewHolder {
	ImageView photo;
	TextView name;
	TextView content;
	TextView time;
	TextView tipCount;

	public ViewHolder(View v) {
	    photo = (ImageView) v.findViewById(R.id.img_head);
	    name = (TextView) v.findViewById(R.id.name);
	    content = (TextView) v.findViewById(R.id.content);
	    time = (TextView) v.findViewById(R.id.time);
	    tipCount = (TextView) v.findViewById(R.id.msgnum_tip);
	}
    }
}
