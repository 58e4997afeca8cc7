/*
 * Lists classes and highlights the selected one. setData stores the list and the selected id, and
 * setChooiceVo changes only the selection; both refresh the list. getView compares each class's id
 * with the stored id and paints that row green with the active icon, and every other row gray.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.MClassVo;

import java.util.List;

/**
 * 班级列表适配器
 * 
 */
public class MyClassChangeAdapter extends BaseAdapter {

    private Context context;
    private List<MClassVo> list;

    /**
     * Id of the selected class, compared by int value against each row's getId().
     */
    private int chooiceid;

    public MyClassChangeAdapter(Context context) {
	super();
	this.context = context;
    }

    public void setData(List<MClassVo> list, MClassVo chooiceUsed) {
	this.list = list;
	if (chooiceUsed != null) {
	    this.chooiceid = chooiceUsed.getId();
	} else {
	    // With no selection, setData falls back to 1, so a class whose id is 1 gets highlighted;
	    // setChooiceVo(null) uses 0 instead.
	    this.chooiceid = 1;
	}
	notifyDataSetChanged();
    }

    public void setChooiceVo(MClassVo chooiceUsed) {
	if (chooiceUsed != null) {
	    this.chooiceid = chooiceUsed.getId();
	} else {
	    this.chooiceid = 0;
	}
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return list == null ? 0 : list.size();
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
	ViewHolder holder = null;
	// The holder is built once per inflated view and kept in its tag, so recycled views skip the
	// findViewById calls.
	if (convertView == null) {
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_class_change, null);
	    holder = new ViewHolder(convertView);
	    convertView.setTag(holder);
	    LogUtil.showlog("111111######");
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	LogUtil.showlog("######");
	MQuery mq = new MQuery(convertView);
	// Exceptions while binding are swallowed, and the row keeps whatever content the recycled view
	// already had.
	try {
	    MClassVo vo = list.get(index);
	    LogUtil.showlog(JSONObject.toJSONString(vo));
	    mq.id(holder.name).text(vo.getName());
	    boolean ischooice = (vo.getId() == this.chooiceid);
	    if (ischooice) {
		mq.id(R.id.item_layout).background(R.drawable.bg_edittext_green);
		mq.id(R.id.img_stat).image(R.drawable.icon_more_exchange);
	    } else {
		mq.id(R.id.item_layout).background(R.drawable.bg_edittext_gray);
		mq.id(R.id.img_stat).image(R.drawable.icon_more_exchange_gray);
	    }
	} catch (Exception e) {

	}
	return convertView;
    }

    private static final class ViewHolder {
	TextView name;
	ImageView stat;

	public ViewHolder(View view) {
	    name = (TextView) view.findViewById(R.id.tv_name);
	    stat = (ImageView) view.findViewById(R.id.img_stat);
	}
    }
}
