/*
 * Shows the baby switch list: one row per UsedVo2 with name, school id, class id and avatar, plus
 * an add row at the end. The constructor casts the context to ChooiceBabyActivity and reads the
 * current user once, so it must be created by that activity. Tapping a row's status icon calls
 * changeBaby on that activity with the row's item. The add row's button starts AddBabyActivity for
 * a result. The selected row is drawn green by comparing ids with chooiceid.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

/**
 * 宝宝切换列表适配器
 * 
 */
public class MyDeviceChangeAdapter extends BaseAdapter {

    private Context context;
    private List<UsedVo2> list;

    private int chooiceid;

    /**
     * The cast in the constructor throws ClassCastException if the adapter is created with any
     * other context.
     */
    private ChooiceBabyActivity chooiceBabyActivity;
    /**
     * Read once at construction, so the avatar base URL is not refreshed later.
     */
    private UserVO user;

    public MyDeviceChangeAdapter(Context context) {
	super();
	this.context = context;
	this.chooiceBabyActivity = (ChooiceBabyActivity) context;
	user = Setting.getInstance(context).getUser();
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
	if (list != null && position >= list.size()) {
	    if (position == list.size()) {
		return TYPE_add;
	    }
	}
	return TYPE_content;
    }

    @Override
    public int getCount() {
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
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
	if (getItemViewType(index) == TYPE_add) {
	    // The add row is inflated fresh on every call and never reuses convertView, so its button
	    // gets a new listener each time.
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_device_add1, null);
	    // The result comes back to the hosting activity's onActivityResult with request code
	    // 29049; the Activity cast holds because the constructor already required
	    // ChooiceBabyActivity.
	    convertView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    ((Activity) context).startActivityForResult(new Intent(context, AddBabyActivity.class), 29049);
		}
	    });

	} else {
	    ViewHolder holder = null;
	    if (convertView == null) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_device_change, null);
		holder = new ViewHolder(convertView);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
		// 复用的可能是添加按钮的视图，没有 holder
		if (holder == null) {
		    LogUtil.showlog("TYPE_contentholder == null");
		    convertView = LayoutInflater.from(context).inflate(R.layout.item_device_change, null);
		    holder = new ViewHolder(convertView);
		    convertView.setTag(holder);
		}
	    }
	    MQuery mq = new MQuery(convertView);
	    // Exceptions while binding are swallowed, leaving the row with whatever the inflated or
	    // recycled view held.
	    try {
		final UsedVo2 vo = list.get(index);
		mq.id(holder.name).text(vo.getName());
		// School and class are shown as their numeric ids, not as names.
		mq.id(holder.school).text(String.valueOf(vo.getSchoolId()));
		mq.id(holder.tvclass).text(String.valueOf(vo.getClassId()));
		// Plain concatenation with no separator added, so any path separator has to be part of the
		// user's base value or the image name.
		String url = user.getTouxiang() + vo.getTopImage();
		// header_baby serves as both the placeholder while loading and the image when loading
		// fails.
		mq.id(holder.head).image(url, R.drawable.header_baby, R.drawable.header_baby);

		boolean ischooice = (vo.getId() == this.chooiceid);
		if (ischooice) {
		    mq.id(R.id.item_layout).background(R.drawable.bg_edittext_green);
		    mq.id(R.id.img_stat).image(R.drawable.icon_more_exchange);
		} else {
		    mq.id(R.id.item_layout).background(R.drawable.bg_edittext_gray);
		    mq.id(R.id.img_stat).image(R.drawable.icon_more_exchange_gray);
		}
		// The listener is set again on each bind, so it always captures the item now shown in this
		// row, even after recycling.
		convertView.findViewById(R.id.img_stat).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			chooiceBabyActivity.changeBaby(vo);
		    }
		});
	    } catch (Exception e) {

	    }
	}
	return convertView;
    }

    private static final class ViewHolder {
	TextView name;
	ImageView head;
	TextView school;
	ImageView stat;
	RelativeLayout layout;
	TextView tvclass;
	public ViewHolder(View view) {
	    tvclass = (TextView) view.findViewById(R.id.tv_class);
	    name = (TextView) view.findViewById(R.id.tv_name);
	    school = (TextView) view.findViewById(R.id.tv_school);
	    stat = (ImageView) view.findViewById(R.id.img_stat);
	    head = (ImageView) view.findViewById(R.id.img_head);
	    layout = (RelativeLayout) view.findViewById(R.id.item_layout);
	}
    }
}
