/*
 * Edits a list of SilenceTimeVO periods, each row showing a numbered "时段" label, start and end
 * times, an enable toggle and a delete button. Edits are written straight into the VOs, and
 * removals go into the list given to setData, so the owning activity reads its own list back
 * afterwards. The context must be a SilenceTimeActivity, because the constructor casts it. Rows
 * cache their views in a private ViewHolder stored as the view's tag, and an MQuery over the row
 * sets text, backgrounds and click handlers.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.SilenceTimeActivity;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.SilenceTimeVO;

import java.util.Calendar;
import java.util.List;

public class SilenceTimeAdapter extends BaseAdapter {

	private Context context;
	private List<SilenceTimeVO> list;
	SilenceTimeActivity stActivity;
	public SilenceTimeAdapter(Context context) {
		this.context = context;
		// The cast throws ClassCastException for any other context; stActivity owns the delete
		// confirmation dialog.
		stActivity=(SilenceTimeActivity) context;
	}

	public void setData(List<SilenceTimeVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return null == list ? null : list.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int index, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;
		// Each holder is built once per inflated view; recycled views get it back from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_silence_time_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new MQuery is created on every bind, wrapping the current row view.
		final MQuery mq = new MQuery(convertView);

		final SilenceTimeVO vo = list.get(index);
		LogUtil.showlog("SilenceTimeVO:" + JSONObject.toJSONString(vo));

		LogUtil.showlog("per:" + holder.period);

		// The label is 1-based, so the first row reads "时段1".
		mq.id(holder.period).text("时段" + (index + 1));
		mq.id(holder.stime).text(vo.getStime());
		mq.id(holder.etime).text(vo.getEtime());
		// The state button is redrawn from vo.isOn() on every bind, so recycled views match their
		// current item.
		if (vo.isOn()) {

			mq.id(holder.state).background(R.drawable.btn_on);
			mq.id(holder.state).text("已启用");
		} else {

			mq.id(holder.state).background(R.drawable.btn_off);
			mq.id(holder.state).text("已禁用");
		}

		// 更换开始时间
		mq.id(holder.stime).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true makes the chosen time the start time; the etime handler below passes false.
				showTimePickerDialog(vo, true, index);
				LogUtil.showlog("stime:" + index + "vo=" + vo.getStime());
			}
		});
		// 更换结束时间
		mq.id(holder.etime).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog(vo, false, index);
				LogUtil.showlog("etime:" + index + "vo=" + vo.getEtime());
			}
		});
		// 删除一行
		mq.id(holder.delete).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed only when this listener fires. It removes by the index
				// captured at bind time, and the notify rebinds every row, so later rows move up.
				// For example, deleting "时段2" of three relabels the old third row as "时段2".
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.remove(index);
						LogUtil.showlog("delete: " + String.valueOf(index) + "list side:" + list.size());
						notifyDataSetChanged();
					}
				};
				DialogUtil.createDialog(stActivity, "删除对象", "是否要删除？", "取消", "确定", ok, null).show();
			}
		});
		// 状态开关
		final ViewHolder stateHolder = holder;
		mq.id(holder.state).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the VO and repaints the button in place without a notify.
				if (vo.isOn()) {
					vo.setOn(false);
					mq.id(stateHolder.state).background(R.drawable.btn_off).text("已禁用");
				} else {
					vo.setOn(true);
					mq.id(stateHolder.state).background(R.drawable.btn_on).text("已启用");
				}
			}
		});
		return convertView;
	}

	/**
	 * 用于ListView的ViewHolder
	 */
	private static final class ViewHolder {
		TextView period;
		TextView stime;
		TextView etime;
		Button state;
		ImageButton delete;

		/**
		 * The lookups run once per inflated view, not on each bind.
		 */
		public ViewHolder(View view) {
			period = (TextView) view.findViewById(R.id.period);
			stime = (TextView) view.findViewById(R.id.stime);
			etime = (TextView) view.findViewById(R.id.etime);
			state = (Button) view.findViewById(R.id.state);
			delete = (ImageButton) view.findViewById(R.id.delete);
		}
	}

	/**
	 * The picker opens at the current hour and minute in 24-hour mode. On confirm it writes the
	 * chosen time as zero-padded HH:mm into the start or end field, selected by isStime, then
	 * refreshes the list.
	 */
	public void showTimePickerDialog(final SilenceTimeVO v, final boolean isStime, final int index) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				try {
					String h;
					// Pads single digits, so hour 7 and minute 5 give "07:05", while 14 and 30
					// give "14:30".
					if (hourOfDay < 10 && hourOfDay >= 0) {
						h = "0" + String.valueOf(hourOfDay);
					} else {
						h = String.valueOf(hourOfDay);
					}
					String m;
					if (minute < 10 && minute >= 0) {
						m = "0" + String.valueOf(minute);
					} else {
						m = String.valueOf(minute);
					}
					if (isStime) {
						v.setStime(h + ":" + m);
					} else {
						v.setEtime(h + ":" + m);
					}
					LogUtil.showlog(h + ":" + m + "vo.stime" + v.getStime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs outside the try, so the list refreshes even if formatting threw.
				notifyDataSetChanged();// 刷新数据
			}
		}, hour, minute, true);
		dialog.show();
	}
}
