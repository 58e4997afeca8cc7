/*
 * Flattens meal entries into one list for display. Each new date adds a String header, followed by
 * that day's WeekFoodVo rows in input order. As rows are added, each row is flagged first or last
 * within its day, and getItemViewType turns those flags plus the element's class into one of four
 * row layouts. The earliest and latest edible dates seen are kept for callers.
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
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.WeekFoodVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekFoodAdapter extends BaseAdapter {
	private Activity mactivity;
	private List<Object> list;

	/**
	 * Records which date headers have already been inserted, so a date seen again adds no second
	 * header. Input is expected to be grouped by day.
	 */
	private Map<String, Object> map_content = new HashMap<String, Object>();
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_CENTER = 2;
	public static final int TYPE_END = 3;

	public WeekFoodAdapter(Activity activity) {
		this.mactivity = activity;
		this.list = new ArrayList<Object>();
	}
	private Date startTime;
	private Date endTime;
	
	public void setData(List<WeekFoodVo> data) {
		list.clear();
		map_content.clear();
		startTime = null;
		endTime = null;
		if (data != null) {
			addData(data);
			// The element at the end is always a meal row, since every header is immediately
			// followed by its row, so marking it last closes the final day. addData alone does not
			// do this.
			if (list.size() > 1) {
				WeekFoodVo vo = (WeekFoodVo) list.get(list.size() - 1);
				vo.setIslast(true);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list of mixed header Strings and WeekFoodVo rows.
	 */
	public List<Object> getShowData() {
		return list;
	}

	public void addData(List<WeekFoodVo> data) {
		// Set when a header is inserted, and consumed by the very next row, so only a day's first
		// row is flagged.
		boolean isfrist = false;
		for (WeekFoodVo vo :data) {
			String time=vo.getEdibleDate();
			
			// Only the full "yyyy-MM-dd HH:mm:ss" form is parsed here. startTime and endTime hold
			// the minimum and maximum across every row added since the last setData.
			Date date=DateUtil.getDate(time,"yyyy-MM-dd HH:mm:ss");
			if(startTime==null){
				startTime=date;
			}
			if(endTime==null){
				endTime=date;
			}
			if(date.getTime()<startTime.getTime()){
				startTime=date;
			}
			if(date.getTime()>endTime.getTime()){
				endTime=date;
			}
			
			String key = DateUtil.getdatebyformat(vo.getEdibleDate(), null, null);
			if (map_content.get(key) == null) {
				// Opening a new day marks the previous day's last row as last. For example, with
				// Mon 08:00, Mon 12:00 and Tue 08:00 the list becomes [Mon, r1 first, r2 last,
				// Tue, r3 first], and setData then also marks r3 last.
				if (list.size() > 0) {
					Object obj = list.get(list.size() - 1);
					if (obj instanceof WeekFoodVo) {
						((WeekFoodVo) obj).setIslast(true);
					}
				}
				list.add(key);
				map_content.put(key, vo.getEdibleDate());
				isfrist = true;
			}

			list.add(vo);
			vo.setIsfirst(isfrist);
			isfrist = false;
		}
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
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView tv_title = null;
		ImageView iv_image = null;
		TextView tv_content = null;
		TextView tv_date = null;
		WeekFoodVo vo = null;
		// Each type inflates its own layout. Recycled views match because getViewTypeCount and
		// getItemViewType keep the type pools separate.
		switch (getItemViewType(index)) {
		case TYPE_TITLE:
			if (convertView == null) {
				convertView = LayoutInflater.from(mactivity).inflate(
						R.layout.item_weekfood_title, null);
			}
			tv_title = (TextView) ViewHolder.get(convertView, R.id.title);
			tv_title.setText(list.get(index).toString());

		     String dateOfWeek=null;
	         // This pattern must match the header text produced by DateUtil.getdatebyformat in
	         // addData. getDay returns 0 for Sunday through 6 for Saturday, which this switch maps
	         // to a weekday label.
	         Date date0=	DateUtil.getDate(list.get(index).toString(), "yyyy年MM月dd");
	         switch (date0.getDay()) {
	 		case 0:
	 			dateOfWeek="周日";
	 			break;
	         case 1:
	 			dateOfWeek="周一";
	 			break;
	         case 2:
	 			dateOfWeek="周二";
	 			break; 
	         case 3:
	 			dateOfWeek="周三";
	 			break;
	         case 4:
	 			dateOfWeek="周四";
	 			break;
	         case 5:
	 			dateOfWeek="周五";
	 			break;
	         case 6:
	 			dateOfWeek="周六";
	 			break;
	         }
		
		
	    		tv_date = (TextView) ViewHolder.get(convertView, R.id.tv_date);
			    tv_date.setText(dateOfWeek);
			break;
		case TYPE_FIRST:
			if (convertView == null) {
				convertView = LayoutInflater.from(mactivity).inflate(
						R.layout.item_weekfood_first, null);
			}
			vo = (WeekFoodVo) list.get(index);
			tv_title = (TextView) ViewHolder.get(convertView, R.id.title);
			iv_image = (ImageView) ViewHolder.get(convertView, R.id.image);
			tv_content = (TextView) ViewHolder.get(convertView, R.id.content);
			tv_content.setText(vo.getContent());
			break;
		case TYPE_CENTER:
			if (convertView == null) {
				convertView = LayoutInflater.from(mactivity).inflate(
						R.layout.item_weekfood_center, null);
			}
			vo = (WeekFoodVo) list.get(index);
			tv_title = (TextView) ViewHolder.get(convertView, R.id.title);
			iv_image = (ImageView) ViewHolder.get(convertView, R.id.image);
			tv_content = (TextView) ViewHolder.get(convertView, R.id.content);
			tv_content.setText(vo.getContent());
			break;
		case TYPE_END:
			if (convertView == null) {
				convertView = LayoutInflater.from(mactivity).inflate(
						R.layout.item_weekfood_end, null);
			}
			vo = (WeekFoodVo) list.get(index);
			tv_title = (TextView) ViewHolder.get(convertView, R.id.title);
			iv_image = (ImageView) ViewHolder.get(convertView, R.id.image);
			tv_content = (TextView) ViewHolder.get(convertView, R.id.content);
			tv_content.setText(vo.getContent());
			break;
		}

		// vo is non-null only for the three row types. Titles and icons come from the meal type
		// 1–6, and any other type leaves the recycled view's previous title and icon in place.
		switch (getItemViewType(index)) {
		case TYPE_CENTER:
		case TYPE_END:
		case TYPE_FIRST:
			switch (vo.getType()) {
			case 1:// 早餐套餐
				tv_title.setText("早餐");
				iv_image.setImageResource(R.drawable.icon_weekfood_zc);
				break;
			case 2: // 早点套餐
				tv_title.setText("早点");
				iv_image.setImageResource(R.drawable.icon_weekfood_zd);
				break;
			case 3: // 定点加餐
				tv_title.setText("课间");
				iv_image.setImageResource(R.drawable.icon_weekfood_kj);
				break;
			case 4: // 中餐
				tv_title.setText("午餐");
				iv_image.setImageResource(R.drawable.icon_weekfood_wc);
				break;
			case 5: // 午点
				tv_title.setText("午点");
				iv_image.setImageResource(R.drawable.icon_weekfood_wd);
				break;
			case 6: // 晚饭
				iv_image.setImageResource(R.drawable.icon_weekfood_wc);
				tv_title.setText("晚餐");
				break;
			}
			break;
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		if (this.list != null) {
			Object obj = list.get(position);
			if (obj instanceof String) {
				return TYPE_TITLE;
			} else if (obj instanceof WeekFoodVo) {
				WeekFoodVo vo = (WeekFoodVo) obj;
				// The first flag is tested before last, so a day with a single row, flagged both,
				// uses the first-row layout.
				if (vo.isfirst()) {
					return TYPE_FIRST;
				} else if (vo.isIslast()) {
					return TYPE_END;
				} else {
					return TYPE_CENTER;
				}
			}
		}

		return TYPE_TITLE;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type constants, 0–3, that getItemViewType can return.
		return 4;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}
}
