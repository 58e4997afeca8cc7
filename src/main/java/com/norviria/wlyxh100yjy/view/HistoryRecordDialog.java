/*
 * A bottom-aligned, screen-wide dialog for choosing the time range of a history query. The range
 * is kept as two "yyyy-MM-dd HH:mm:ss" strings, before (start) and current (end), which callers
 * read through getStimeTime and getEtimeTime. init defaults the range to the whole of today. A
 * quick-range button sets before to now minus a span and current to now, then calls requireNet
 * right away. The date pickers move one end to the start or the end of a chosen day and do not
 * call back. show(listener) must be used, since it wires the query button and the two date fields.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryRecordDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Full timestamp format, used both to parse the field text and to format quick-range ends.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Digits are literal in SimpleDateFormat patterns, so this prints the date with a fixed
	 * midnight time, giving a day's start.
	 */
	private SimpleDateFormat sf4 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	/**
	 * Prints the date with a fixed 23:59:59, giving a day's end.
	 */
	private SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
	/**
	 * Date only, with a trailing space; showDatePickerDialog trims it before appending a time.
	 */
	private SimpleDateFormat sf3 = new SimpleDateFormat("yyyy-MM-dd ");
	private Button btnThirty;
	private Button btnOne;
	private Button btnTwo;
	private Button btnSix;
	private Button btnTwentyFour;
	private Button btnToday;

	/**
	 * Shared by init, onClick and the picker callbacks, each of which resets it before use.
	 */
	private Calendar calendar;
	private String before;
	private Date beforeDate;
	private Date currentDate;
	private String current;
	private Button button_send;
	private Button chooiceBtn;
	private TextView stime, etime;
	private Context mContext;

	private RequireNetInterface requireNetInterface;
	/**
	 * Only the Activity constructor sets this; the Context constructor leaves it false.
	 */
	private boolean closewhenDismiss;

	public HistoryRecordDialog(Activity activity, boolean closewhenDismiss) {
		super(activity, R.style.dialog_dim);
		this.mContext = activity;
		this.closewhenDismiss = closewhenDismiss;
	}

	/**
	 * onCreate casts mContext to Activity, so this constructor only works when given an Activity.
	 */
	public HistoryRecordDialog(Context context) {
		super(context, R.style.dialog_dim);
		this.mContext = context;
	}

	public void setRequireNetInterface(RequireNetInterface requireNetInterface) {
		this.requireNetInterface = requireNetInterface;
	}

	@Override
	public void dismiss() {
		// When closewhenDismiss is set, the host Activity is finished after the dialog itself is
		// dismissed.
		super.dismiss();
		if (closewhenDismiss && mContext instanceof Activity)
			((Activity) mContext).finish();

	}

	public interface RequireNetInterface {
		void requireNet();
	}

	public String getStimeTime() {
		return before;
	}

	public String getEtimeTime() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_history_record);
		WindowManager wm = ((Activity) mContext).getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The dialog takes the full screen width in pixels and sits at the bottom.
		int tagpx = dm.widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = tagpx;
		getWindow().setGravity(Gravity.BOTTOM);

		init();
	}

	public void init() {

		button_send = (Button) findViewById(R.id.btn_query);
		btnThirty = (Button) findViewById(R.id.btn_thirty);
		btnOne = (Button) findViewById(R.id.btn_one);
		btnTwo = (Button) findViewById(R.id.btn_two);
		btnSix = (Button) findViewById(R.id.btn_six);
		btnTwentyFour = (Button) findViewById(R.id.btn_twenty_four);
		btnToday = (Button) findViewById(R.id.btn_today);
		stime = (TextView) findViewById(R.id.stime);
		etime = (TextView) findViewById(R.id.etime);

		btnThirty.setOnClickListener(this);
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnSix.setOnClickListener(this);
		btnTwentyFour.setOnClickListener(this);
		btnToday.setOnClickListener(this);

		// Default range is today 00:00:00 to 23:59:59, with both fields showing today's date.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		stime.setText(sf3.format(calendar.getTime()));
		etime.setText(sf3.format(calendar.getTime()));
		before = sf4.format(calendar.getTime());
		current = sf2.format(calendar.getTime());
	}

	/**
	 * Returns without showing if the context is null or the Activity is finishing. Listeners are
	 * attached after super.show because onCreate, which finds the views, runs on the first show,
	 * so the views are null before it.
	 */
	public void show(final View.OnClickListener oklistener) {
		if (mContext != null) {
			if (mContext instanceof Activity) {
				if (((Activity) mContext).isFinishing()) {
					return;
				}
			}

			super.show();

		} else {
			return;
		}

		if (button_send != null) {
			button_send.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (oklistener != null) {
						oklistener.onClick(view);
					}
				}
			});
		}

		if (stime != null) {
			stime.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePickerDialog(true);// 时间选择
				}
			});
		}
		if (etime != null) {
			etime.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePickerDialog(false);// 时间选择
					LogUtil.showlog("this is stime");
				}
			});
		}
	}

	/**
	 * Id of the last clicked quick-range button.
	 */
	private int chooice;

	@Override
	public void onClick(View v) {
		chooice = v.getId();
		switch (chooice) {

		// All six quick-range ids fall through to one shared body; only the span chosen below
		// differs.
		case R.id.btn_thirty:

		case R.id.btn_one:

		case R.id.btn_two:

		case R.id.btn_six:

		case R.id.btn_twenty_four:
		case R.id.btn_today:
			// Both ends are anchored at the moment of the click, and both fields show today's
			// date.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			stime.setText(sf3.format(calendar.getTime()));
			etime.setText(sf3.format(calendar.getTime()));
			currentDate = calendar.getTime();
			current = sf.format(currentDate);
			// The previously highlighted button goes back to the stroke style before the clicked
			// one is turned green, so at most one button is highlighted.
			if (chooiceBtn != null) {
				chooiceBtn.setBackground(mContext.getResources()
						.getDrawable(R.drawable.bg_relation_whith_stroke));
				chooiceBtn.setTextColor(0xff000000);
			}

			chooiceBtn = (Button) findViewById(chooice);
			chooiceBtn.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_relation_green));
			chooiceBtn.setTextColor(0xffffffff);
			// time span in minutes
			int time = 0;
			if (chooice == R.id.btn_thirty) {
				time = 30;
			} else if (chooice == R.id.btn_one) {
				time = 60;
			} else if (chooice == R.id.btn_two) {
				time = 120;
			} else if (chooice == R.id.btn_six) {
				time = 360;
			} else if (chooice == R.id.btn_twenty_four) {
				time = 1440;
			} else if (chooice == R.id.btn_today) {
				// Today runs from midnight to now. This break leaves the switch, which skips the
				// span arithmetic below.
				before = sf4.format(calendar.getTime());// 需要转化为当天00点
				// requireNetInterface must be set before any quick-range button is tapped.
				requireNetInterface.requireNet();
				LogUtil.showlog("current" + current + "before" + before);
				break;
			}
			beforeDate = calendar.getTime();
			// Subtracts the span from now. At 14:10:00 the two-hour button gives 12:10:00. With
			// 1440 the start falls at the same time on the previous day, while both fields still
			// show today's date. 1440*60*1000 is 86,400,000, which fits in an int.
			before = sf.format(beforeDate.getTime() - time * 60 * 1000);
			requireNetInterface.requireNet();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示日期时间选择器
	 */
	public void showDatePickerDialog(final boolean isStime) {
		// The picker opens on the date already shown in the field. The text gets " 00:00:00"
		// appended so it matches sf; if parsing fails, c stays at now.
		Calendar c = Calendar.getInstance();
		if (isStime) {// 起始时间
			if (stime.getText() != null) {
				String time = stime.getText().toString().trim() + " 00:00:00";
				LogUtil.showlog("stime=" + time);
				try {
					c.setTime(sf.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {// 结束时间
			if (etime.getText() != null) {
				String time = etime.getText().toString().trim() + " 00:00:00";
				LogUtil.showlog("stime=" + time);
				try {
					c.setTime(sf.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// 构造一个日期选择事件
		DatePickerDialog pickerDialog = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datepicker, int year,
							int month, int day) {
						// The chosen day at midnight is compared with now. Today is accepted
						// because its midnight has passed, while any later day is rejected with a
						// toast.
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(year, month, day, 0, 0, 0);
						if (calendar.getTimeInMillis() > System
								.currentTimeMillis()) {
							ToastUtil.showMessage(mContext, "请选择正确的时间！");
						} else {
							// A manual date clears the quick-range highlight.
							if (chooiceBtn != null) {
								chooiceBtn
										.setBackground(mContext
												.getResources()
												.getDrawable(
														R.drawable.bg_relation_whith_stroke));
								chooiceBtn.setTextColor(0xff000000);
							}
							// Only the date part of c is replaced. The time part does not matter,
							// because sf4 and sf2 print fixed times.
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, month);
							c.set(Calendar.DAY_OF_MONTH, day);
							// The start end becomes that day's 00:00:00 and the end becomes
							// 23:59:59. No requireNet here; the query waits for the query button.
							if (isStime) {
								before = sf4.format(c.getTime());
								stime.setText(sf3.format(c.getTime()));
							} else {
								current = sf2.format(c.getTime());
								etime.setText(sf3.format(c.getTime()));
							}
							LogUtil.showlog("before" + before + "current"
									+ current);

						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		pickerDialog.show();
	}

	/**
	 * 显示日期时间选择器
	 */
	public void showTimePickerDialog(final boolean isStime) {
		// The picker opens at the current hour and minute in 24-hour mode.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(mContext,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker timePicker, int hour,
							int minute) {
						// Any exception in the callback is printed and the callback ends without
						// further changes.
						try {
							chooiceBtn.setBackground(mContext.getResources()
									.getDrawable(R.drawable.bg_relation_whith_stroke));
							String h, m;
							// Pads to two digits, so 9 becomes "09" and 14 stays "14".
							if (hour < 10 && hour >= 0) {
								h = "0" + String.valueOf(hour);
							} else {
								h = String.valueOf(hour);
							}
							if (minute < 10 && minute >= 0) {
								m = "0" + String.valueOf(minute);
							} else {
								m = String.valueOf(minute);
							}

							// Today's date at the chosen hour and minute, keeping the current
							// seconds.
							calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System
									.currentTimeMillis());
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, minute);
							if (isStime) {
								stime.setText(h + ":" + m);
								current = sf.format(calendar.getTime());
							} else {
								etime.setText(h + ":" + m);
								before = sf.format(calendar.getTime());
							}
							LogUtil.showlog("before" + before + "current"
									+ current);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, hour, minute, true);
		dialog.show();
	}
	

}
