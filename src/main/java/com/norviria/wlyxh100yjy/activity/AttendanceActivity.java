/*
 * Shows attendance records for the currently selected child, queried one date at a time, and lets
 * the user step through weeks or pick a single day. Setup runs as two UiThread jobs. The "init"
 * job builds the adapter, the current week range, the calendar and today's date, then its UI step
 * wires the pull-to-refresh list and loads data. The "guide" job reads the app stats after a
 * one-second delay and shows a one-time hint over the filter button. The week arrows, the week
 * start/end fields and the calendar dialog all set chooiceDate and call getData, and
 * onAccessComplete handles its "get" reply by filling the adapter or setting an empty or error
 * state.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.squareup.timessquare.CalendarPickerView;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.ShuttleAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.AppPickerDialog;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.AttendanceVo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener, UiThread.UIThreadEvent, XListView.IXListViewListener, NetAccess.NetAccessListener {

	private int page;
	private XH100LoadingLayout loadinglayout;
	private List<AttendanceVo> list;

	/**
	 * This is the only date sent to the server, so every navigation path sets it before calling
	 * getData.
	 */
	private Date chooiceDate;
	/**
	 * Created in the "init" job; the day-picker callback reuses it, so it must exist before a
	 * picked date comes back.
	 */
	private Calendar calendar;
	/**
	 * Holds the start and end dates returned by DateUtil.getWeekStartAndEnd, which are shown in
	 * the two header fields.
	 */
	private Date[] week;
	private ShuttleAdapter adapter;
	private MQuery mq;
	private CalendarPickerView dialogView;
	private AppPickerDialog dataDialog;
	/**
	 * Week offset from the current week: 0 is this week and negative values go back in time, and
	 * the right arrow will not move past 0.
	 */
	private int skipWeek;
	/**
	 * Last date used to seed the day picker; it is reused when the tapped field's text does not
	 * split into three parts.
	 */
	private int year0, month0, day0;
	private AppStatVO appstat;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_attendance);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// The "init" job creates the objects that the listeners and onRefresh depend on, and the
		// "guide" job runs one second later.
		mq.uithread().setFlag("init").start(this);
		mq.uithread().setRunDelay(1000L).setFlag("guide").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text("每日考勤");
		mq.id(R.id.title_centre).visibility(View.GONE);

		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.btn_titlemenu).image(R.drawable.icon_filter);
		mq.id(R.id.layout_btn_left).clicked(this);
		mq.id(R.id.layout_btn_right).clicked(this);

		mq.id(R.id.week_start).clicked(this);
		mq.id(R.id.week_end).clicked(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads when the running screen receives a new intent, querying again for the current
		// chooiceDate.
		this.onRefresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.layout_btn_left:
			// Stepping left lowers the offset; for example, 0 becomes -1, which gives the previous
			// week's range.
			skipWeek--;
			week = DateUtil.getWeekStartAndEnd(skipWeek);
			mq.id(R.id.week_start).text(DateUtil.dateToStr(week[0]));
			mq.id(R.id.week_end).text(DateUtil.dateToStr(week[1]));
			// Going back always leaves a newer week ahead, so the right arrow is re-enabled.
			mq.id(R.id.img_right).enabled(true);
			// The request sends only chooiceDate, so the query date moves to the start of the new
			// week.
			chooiceDate = week[0];
			getData(true);
			break;
		case R.id.week_start:
			chooiceDay(view);
			break;
		case R.id.week_end:
			chooiceDay(view);
			break;
		case R.id.layout_btn_right:
			// Offset 0 is the current week, so forward navigation stops there with a toast.
			if (skipWeek == 0) {
				ToastUtil.showMessage(this, "已经是最新的一周了!");
				break;
			}
			skipWeek++;
			week = DateUtil.getWeekStartAndEnd(skipWeek);
			mq.id(R.id.week_start).text(DateUtil.dateToStr(week[0]));
			mq.id(R.id.week_end).text(DateUtil.dateToStr(week[1]));
			chooiceDate = week[0];
			// Once the increment reaches 0, the right arrow is disabled; any negative offset
			// leaves it enabled.
			if (skipWeek >= 0) {
				mq.id(R.id.img_right).enabled(false);
			} else {
				mq.id(R.id.img_right).enabled(true);
			}
			getData(true);
			break;
		case R.id.btn_titlemenu:
			dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_chooiceday, null, false);
			Date now = new Date();

			// 最小时间
			Date mindata = new Date();
			// The picker range runs from five years back to one day after now, with today
			// preselected; java.util.Date normalises day overflow at the end of a month.
			mindata.setYear(mindata.getYear() - 5);
			// 最大时间
			Date maxdata = new Date();
			maxdata.setDate(maxdata.getDate() + 1);
			// 初始化时间
			dialogView.init(mindata, maxdata).withSelectedDate(now);

			AlertDialog theDialog = new AlertDialog.Builder(this).setTitle("选择日期").setView(dialogView).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Only chooiceDate changes here; skipWeek and the week labels keep their old
					// values.
					chooiceDate = dialogView.getSelectedDate();
					getData(true);
				}
			}).create();
			theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// Called once the dialog is showing so the calendar view can size itself
					// inside the AlertDialog.
					dialogView.fixDialogDimens();
				}
			});
			theDialog.show();
			break;
		}

	}

	private void chooiceDay(final View view) {
		// The field text is read as year-month-day, and the month is turned into the picker's
		// 0-based value, so text month 5 becomes month0 4.
		String[] texts = ((TextView) view).getText().toString().split("-");
		if (texts.length >= 3) {
			LogUtil.showlog(texts[0]);
			year0 = StringUtil.string2int(texts[0], 0);
			month0 = StringUtil.string2int(texts[1], 0) - 1;
			day0 = StringUtil.string2int(texts[2], 0);
		}
		dataDialog = new AppPickerDialog(this, null, year0, month0, day0);

		dataDialog.setOnPositiveListener(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// Resets the calendar to now, then sets midnight of the picked day; any picked day
				// later than now is rejected with a toast.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(year, month, dayOfMonth, 0, 0, 0);
				if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
					ToastUtil.showMessage(getActivity(), "请选择正确的时间！");
				} else {
					year0 = year;
					month0 = month;
					day0 = dayOfMonth;
					mq.id(view).text(year + "-" + (month + 1) + "-" + dayOfMonth);
					// Recomputes the offset from the picked day so that later arrow presses move
					// on from that week.
					skipWeek = DateUtil.getWeekSkip(calendar.getTimeInMillis());
					chooiceDate = calendar.getTime();
					LogUtil.showlog("skweek:" + skipWeek);
					// Only the tapped end of the range is replaced; the other end keeps its
					// previous date.
					if (view.getId() == R.id.week_start) {
						week[0] = calendar.getTime();
					} else if (view.getId() == R.id.week_end) {
						week[1] = calendar.getTime();
					}
					getData(true);
				}
			}
		});
		dataDialog.show();
	}

	/**
	 * Does the non-UI part of each job: "init" builds adapter, week, calendar and date, and
	 * "guide" loads the stored app stats; runInUi then handles the same flag.
	 */
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if (flag.equals("init")) {
			adapter = new ShuttleAdapter(this);
			loadinglayout = (XH100LoadingLayout) this.findViewById(R.id.listview);
			week = DateUtil.getWeekStartAndEnd(skipWeek);
			calendar = Calendar.getInstance();
			chooiceDate = new Date();
		} else if (flag.equals("guide")) {
			appstat = Setting.getInstance(this).getAppStat();
		}
		return null;
	}

	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			loadinglayout.setXListViewListener(this);
			loadinglayout.setPullRefreshEnable(true);
			loadinglayout.setPullLoadEnable(false);
			loadinglayout.setAdapter(adapter);
			// The first load runs without a progress dialog, the same as a pull-to-refresh.
			onRefresh();
		} else if (flag.equals("guide")) {
			// The hint appears until the user finishes the guide once, and that finish is saved
			// through Setting.
			if (!appstat.isHasReadAttence()) {
				int[] ids = { R.id.btn_titlemenu };
				String[] contents = { "点击这里可以查看某天的考勤记录!" };
				GuideView3 guiview = new GuideView3(this);
				guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {
					@Override
					public void onGuideFinish(View view) {
						view.setVisibility(View.GONE);
						appstat.setHasReadAttence(true);
						Setting.getInstance(getActivity()).setAppStat(appstat);
					}
				});
			}
		}
	}

	public void onRefresh() {
		getData(false);
	}

	/**
	 * Left empty because pull-to-load is switched off in runInUi.
	 */
	public void onLoadMore() {
	}

	private void getData(boolean showdialog) {
		page = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		// Queries by the selected child's id and chooiceDate formatted as yyyy-MM-dd.
		params.put("babyid", "" + Setting.getInstance(this).getUsedChooice2().getId());
		params.put("date", "" + DateUtil.dateFormat(chooiceDate.getTime(), "yyyy-MM-dd"));
		params = RequestUtil.parse(this, params);
		NetAccess net = mq.request().setParams(params).setFlag("get");
		// Loads started by the user show a progress dialog, while a pull-to-refresh relies on the
		// list header.
		if (showdialog)
			net.showDialog(true);
		net.byCachePost("http://api.example/msg/att", this);
	}

	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("get")) {
			// The refresh header is stopped on every reply, whether or not it succeeds.
			loadinglayout.stopRefresh();
			if (ResultUtil.getInstance().checkResult(object, this)) {
				JSONObject json = JSONObject.parseObject(object);
				list = JSONObject.parseArray(json.getString("data"), AttendanceVo.class);
				// An empty result shows the no-data state, but it is still passed to the adapter
				// so rows from an earlier load are replaced.
				if (list == null || list.size() == 0) {
					loadinglayout.setNodataStat();
				}
				adapter.setData(list);
			} else {
				// A non-empty reply that fails the check sets an empty state only if no rows are
				// shown, using a separate message when the child's schoolId is 0; an empty reply
				// is treated as a network error.
				if (!TextUtils.isEmpty(object)) {
					if (list == null || list.size() == 0) {
						if (Setting.getInstance(this).getUsedChooice2().getSchoolId() == 0) {
							loadinglayout.setNodataStat(R.string.loading_noopen);
						} else {
							loadinglayout.setNodataStat();
						}
					}
				} else {
					loadinglayout.setNeterrorStat();
				}
			}
		}
	}

}
