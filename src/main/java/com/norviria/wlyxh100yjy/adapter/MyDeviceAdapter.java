/*
 * Lists devices or babies, held as UsedVO or UsedVo2 elements, with an extra "add" row after the
 * last element. getItemViewType marks that extra position and getView inflates a separate layout
 * for it. Content rows show the name, and the row whose id equals the stored selection id is
 * colored with its check icon visible. The setData overloads and setChooiceVo replace the list or
 * selection and refresh the view.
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
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.List;

/**
 * 设备列表适配器
 * 
 */
public class MyDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw List so both setData overloads can store their element type; getView tells them apart
     * with instanceof.
     */
    private List list;

    private int chooiceid;

    public MyDeviceAdapter(Context context) {
	super();
	this.context = context;
    }

    public void setData(List<UsedVO> list, UsedVO chooiceUsed) {
	this.list = list;
	if (chooiceUsed != null) {
	    this.chooiceid = chooiceUsed.getId();
	} else {
	    this.chooiceid = 0;
	}
	notifyDataSetChanged();
    }

    public void setData(List<UsedVo2> list, UsedVo2 chooiceUsed) {
	this.list = list;
	if (chooiceUsed != null) {
	    this.chooiceid = chooiceUsed.getId();
	} else {
	    this.chooiceid = 0;
	}
	notifyDataSetChanged();
    }

    public void setChooiceVo(UsedVO chooiceUsed) {
	if (chooiceUsed != null) {
	    this.chooiceid = chooiceUsed.getId();
	} else {
	    this.chooiceid = 0;
	}
	notifyDataSetChanged();
    }

    private static final int TYPE_content = 0;
    private static final int TYPE_add = 1;

    @Override
    public int getItemViewType(int position) {
	// 最后一项为添加按钮
	if (list != null && position <= list.size()) {
	    // Example: with 3 elements, positions 0 to 2 are content and position 3 is the add row.
	    if (position == list.size()) {
		return TYPE_add;
	    }
	}
	return TYPE_content;
    }

    @Override
    public int getViewTypeCount() {
	// Two view types make ListView recycle add rows only into add positions, so the convertView
	// reuse in getView always matches the expected layout.
	return 2;
    }

    @Override
    public int getCount() {
	// A null list yields zero rows, so no add row appears either; otherwise the list size plus
	// one.
	return list == null ? 0 : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
	return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
	if (getItemViewType(index) == TYPE_add) {
	    convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_device_add, null) : convertView;
	} else {
	    ViewHolder holder = null;
	    if (convertView == null) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_device, null);
		holder = new ViewHolder(convertView);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    MQuery mq = new MQuery(convertView);
	    boolean ischooice = false;
	    // Elements of any other type leave the name unset and ischooice false, so the row is drawn
	    // as unselected.
	    Object obj = list.get(index);
	    if (obj instanceof UsedVO) {
		UsedVO vo = (UsedVO) obj;
		// Only UsedVO rows carry an online or offline suffix after the name.
		String online = vo.getIsOnline() ? "(在线)" : "(离线)";
		mq.id(holder.name).text(vo.getName() + online);
		mq.id(holder.phone).visibility(View.GONE);
		ischooice = (vo.getId() == this.chooiceid);
	    } else if (obj instanceof UsedVo2) {
		UsedVo2 vo = (UsedVo2) obj;
		mq.id(holder.name).text(vo.getName());
		mq.id(holder.phone).visibility(View.GONE);
		ischooice = (vo.getId() == this.chooiceid);
	    }

	    if (ischooice) {
		mq.id(holder.name).textColor(context.getResources().getColor(R.color.title_bgcolor));
		mq.id(holder.stat).visibility(View.VISIBLE);
	    } else {
		mq.id(holder.name).textColor(context.getResources().getColor(R.color.gary));
		// INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows line
		// up.
		mq.id(holder.stat).visibility(View.INVISIBLE);
	    }
	}
	return convertView;
    }

    private static final class ViewHolder {
	TextView name;
	TextView phone;

	ImageView stat;

	public ViewHolder(View view) {
	    name = (TextView) view.findViewById(R.id.tv_name);
	    phone = (TextView) view.findViewById(R.id.tv_phone);
	    stat = (ImageView) view.findViewById(R.id.img_stat);
	}
    }
}
