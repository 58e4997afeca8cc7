/*
 * Shows one week of food menus fetched from the server for a start and end date. A background
 * "init" step builds the adapter and the current week. Its UI half binds the list and triggers the
 * first fetch. Every later fetch goes through getDate, and its "get" response fills the adapter
 * and then starts an "upline" step that scrolls to the day held in chooiceData. The arrow buttons
 * (through skipWeek), the two date labels and the calendar dialog each rewrite the shared week
 * array before fetching.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import com.norviria.wlyxh100yjy.adapter.WeekFoodAdapter;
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
import com.norviria.wlyxh100yjy.vo.WeekFoodVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WeekFooListActivity extends BaseActivity implements View.OnClickListener,
        UiThread.UIThreadEvent, XListView.IXListViewListener, NetAccess.NetAccessListener {
    private MQuery mq;

    private XH100LoadingLayout loadinglayout;
    /**
     * Day the list scrolls to after a load. It is reset to now on every refresh and replaced by
     * the calendar dialog's choice.
     */
    private Date chooiceData;// 跳转的时间

    private WeekFoodAdapter adapter;
    private List<WeekFoodVo> list;
    /**
     * Two-element range sent with each request, with the start at index 0 and the end at index 1.
     * getDate refuses to fetch when it is null or shorter than two.
     */
    private Date[] week;
    /**
     * Offset in weeks from the current week: 0 is this week and negative values are earlier weeks.
     * The right arrow never moves it past 0.
     */
    private int skipWeek = 0;
    private AppStatVO appstat;
    /**
     * Shared by the date-label picker and only created in the init step, so chooiceDay needs that
     * step to have run.
     */
    private Calendar calendar;
    /**
     * Last date read from or set on a date label; month0 is zero-based, as Calendar and DatePicker
     * expect.
     */
    private int year0, month0, day0;
    private AppPickerDialog dataDialog;
    private CalendarPickerView dialogView;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_weekfootlist);
    }

    @Override
    public void initData() {
        // initView and every request below go through mq, so it is created here.
        mq = new MQuery(this, true);
        // The init work runs in runInThread and then in runInUi under the same flag.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text("每周食谱");
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_centre).visibility(View.GONE);
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.btn_titlemenu).image(R.drawable.icon_filter);
        mq.id(R.id.btn_movetofirst).clicked(this);
        mq.id(R.id.layout_btn_left).clicked(this);
        mq.id(R.id.layout_btn_right).clicked(this);
        mq.id(R.id.week_start).clicked(this);
        mq.id(R.id.week_end).clicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_movetofirst:
                loadinglayout.getListView().setSelection(0);
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.layout_btn_left://left
                // Moving back one week: skipWeek 0 becomes -1, the labels show the previous week,
                // and the right arrow is re-enabled because a newer week now exists.
                skipWeek--;
                week = DateUtil.getWeekStartAndEnd(skipWeek);
                mq.id(R.id.week_start).text(DateUtil.dateToStr(week[0]));
                mq.id(R.id.week_end).text(DateUtil.dateToStr(week[1]));
                mq.id(R.id.img_right).enabled(true);
                getDate(true);
                break;
            case R.id.week_start:
                chooiceDay(v);
                break;
            case R.id.week_end:
                chooiceDay(v);
                break;
            case R.id.layout_btn_right://right
                // Stops at the current week, so the list never moves into a future week.
                if (skipWeek == 0) {
                    ToastUtil.showMessage(this, "已经是最新的一周了!");
                    return;
                }
                skipWeek++;
                week = DateUtil.getWeekStartAndEnd(skipWeek);
                mq.id(R.id.week_start).text(DateUtil.dateToStr(week[0]));
                mq.id(R.id.week_end).text(DateUtil.dateToStr(week[1]));
                // From -1 the step gives 0, so the right arrow is disabled again; from -3 it gives
                // -2 and the arrow stays enabled.
                if (skipWeek >= 0) {
                    mq.id(R.id.img_right).enabled(false);
                } else {
                    mq.id(R.id.img_right).enabled(true);
                }
                getDate(true);
                break;
            case R.id.btn_titlemenu:
                dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_chooiceday, null, false);
                Date now = new Date();
                // The selectable range runs from five years back to one day ahead, so today lies
                // inside it and is preselected.
                Date mindata = new Date();
                mindata.setYear(mindata.getYear() - 5);
                Date maxdata = new Date();
                maxdata.setDate(maxdata.getDate() + 1);
                dialogView.init(mindata, maxdata).withSelectedDate(now);
                AlertDialog theDialog = new AlertDialog.Builder(this)
                        .setTitle("选择日期")
                        .setView(dialogView)
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The chosen day becomes both the week to fetch and the scroll
                                // target for the upline step. getDate leaves chooiceData as it is,
                                // unlike onRefresh, which resets it.
                                chooiceData = dialogView.getSelectedDate();
                                week = DateUtil.getWeekStartAndEnd(new Date(chooiceData.getTime()));
                                getDate(true);
                            }
                        })
                        .create();

                theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Runs after the dialog is shown, so the picker can size itself to the
                        // dialog window.
                        dialogView.fixDialogDimens();
                    }
                });

                theDialog.show();
                break;
        }
    }

    private void chooiceDay(View v) {
        TextView view = (TextView) v;
        String dayStr = view.getText().toString();
        // Label text is read as year-month-day. With fewer than three parts, the previous year0,
        // month0 and day0 are reused as the picker's start values.
        String[] temp = dayStr.split("-");
        if (temp.length >= 3) {
            LogUtil.showlog(temp[0]);
            year0 = StringUtil.string2int(temp[0], 0);
            // Label months are 1-based and the picker wants 0-based, so a label month of 3 gives
            // month0 2; a part that cannot be parsed falls back to 0.
            month0 = StringUtil.string2int(temp[1], 0) - 1;
            day0 = StringUtil.string2int(temp[2], 0);
        }

        dataDialog = new AppPickerDialog(this, null, year0, month0, day0);
        dataDialog.setOnPositiveListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month,
                                  int dayOfMonth) {
                // The shared calendar is reset to now, set to the chosen day at 00:00:00, and then
                // compared with the current time.
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(year, month, dayOfMonth, 0, 0,
                        0);
                // A day after today is rejected with a toast, and nothing else changes.
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    ToastUtil.showMessage(getActivity(), "请选择正确的时间！");
                } else {
                    year0 = year;
                    month0 = month;
                    day0 = dayOfMonth;
                    // Written back with a 1-based month, in the same format chooiceDay parses.
                    mq.id(v).text(year + "-" + (month + 1) + "-" + dayOfMonth);
                    skipWeek = DateUtil.getWeekSkip(calendar.getTimeInMillis());
                    LogUtil.showlog("skweek:" + skipWeek);
                    // Only the tapped bound is replaced; the other bound keeps its value.
                    if (v.getId() == R.id.week_start) {
                        week[0] = calendar.getTime();
                    } else if (v.getId() == R.id.week_end) {
                        week[1] = calendar.getTime();
                    }
                    getDate(true);
                }
            }
        });
        dataDialog.show();
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            adapter = new WeekFoodAdapter(this);
            // The adapter and loading layout created here are used by every later click and
            // response.
            loadinglayout = (XH100LoadingLayout) findViewById(R.id.loadingview);
            loadinglayout.setPullRefreshEnable(true);
            loadinglayout.setPullLoadEnable(false);
            // Starts at the current week, since skipWeek is still 0.
            week = DateUtil.getWeekStartAndEnd(skipWeek);
            calendar = Calendar.getInstance();
            chooiceData = new Date();
        } else if (flag.equals("upline")) {
            LogUtil.showlog(chooiceData.toLocaleString());
            // Looks through the adapter's display rows for the first String row containing
            // chooiceData formatted as year, month and day. A match returns i + 1, which runInUi
            // hands straight to setSelection. No match returns null, so the list is not moved.
            List<Object> data = adapter.getShowData();
            for (int i = 0; i < data.size(); i++) {
                Object object = data.get(i);
                if (object instanceof String) {
                    String toformat = "yyyy年MM月dd";
                    SimpleDateFormat sdf2 = new SimpleDateFormat(toformat);
                    String chooiceStr = sdf2.format(chooiceData);
                    LogUtil.showlog("data:" + chooiceStr);
                    LogUtil.showlog("data old:" + object.toString());
                    if (object.toString().indexOf(chooiceStr) != -1) {
                        return i + 1;
                    }
                }
            }
        } else if (flag.equals("guide")) {
            // Read in the background; the UI half uses it to decide whether to show the guide.
            appstat = Setting.getInstance(this).getAppStat();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            loadinglayout.setAdapter(adapter);
            loadinglayout.setPullRefreshEnable(true);
            loadinglayout.setPullLoadEnable(false);
            loadinglayout.setXListViewListener(this);
            mq.id(R.id.week_start).text(DateUtil.dateToStr(week[0]));
            mq.id(R.id.week_end).text(DateUtil.dateToStr(week[1]));
            // The right arrow starts disabled because skipWeek 0 is already the newest week.
            mq.id(R.id.img_right).enabled(false);
            // The first load takes the same path as pull-to-refresh.
            onRefresh();
        } else if (flag.equals("upline")) {
            if (obj != null) {
                loadinglayout.getListView().setSelection((int) obj);
            }
        } else if (flag.equals("guide")) {
            // The guide pointing at the filter button shows until it is finished once. Finishing
            // saves the flag through Setting, so later visits skip it.
            if (!appstat.isHasReadFoodList()) {
                int[] ids = new int[1];
                ids[0] = R.id.btn_titlemenu;
                String[] contents = new String[1];
                contents[0] = "点击这里可以快速查看某天的菜谱!";
                GuideView3 guiview = new GuideView3(this);
                guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {
                    @Override
                    public void onGuideFinish(View view) {
                        view.setVisibility(View.GONE);
                        appstat.setHasReadFoodList(true);
                        Setting.getInstance(getActivity()).setAppStat(appstat);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh targets today for the post-load scroll but keeps the current week. It passes
        // false, so no progress dialog is shown.
        chooiceData = new Date();
        getDate(false);
    }

    private void getDate(boolean showdialog) {
        if (week == null || week.length < 2) {
            ToastUtil.showMessage(this, "error");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("startDate", DateUtil.dateToStr(week[0], null));
        params.put("endDate", DateUtil.dateToStr(week[1], null));
        params.put("babyId", Setting.getInstance(this).getUsedChooice2().getId()
                + "");
        // Teachers send their chosen class id; other users send classId 0.
        boolean istp = Setting.getInstance(this).getUser().isTeacherVersion();
        if(istp){
            params.put("classId", Setting.getInstance(this).getChooiceClass().getId()+"");
        }else{
            params.put("classId","0");
        }
        // RequestUtil.parse returns the map that is actually sent, so its result replaces params.
        params = RequestUtil.parse(this, params);
        NetAccess net = mq.request().setParams(params)
                .setCachekey(getClass().getSimpleName()).setFlag("get");
        // Only user-driven fetches (arrows, labels, calendar) show a progress dialog.
        if (showdialog) {
            net.showDialog(true);
        }
        net.byPost("http://api.example/app/cblist",
                this);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("get")) {
            // The refresh indicator is stopped on every "get" response, success or not.
            loadinglayout.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, this)) {
                // 显示数据
                JSONObject obj = JSONObject.parseObject(object);
                String datastring = obj.getString("data");
                list = JSONObject.parseArray(datastring, WeekFoodVo.class);
                // A null or empty list shows the no-data state but is still passed to the adapter,
                // and the upline scroll still runs.
                if (list == null || list.size() == 0) {
                    loadinglayout.setNodataStat();
                }
                adapter.setData(list);
                // The scroll lookup starts only after the adapter holds the new rows.
                UiThread.init(this).setFlag("upline").start(this);
            } else {
                // 显示输入错误或断网
                if (!TextUtils.isEmpty(object)) {
                    // The no-data state is only set when no earlier load filled list, so a failed
                    // fetch leaves earlier rows on screen. A school id of 0 selects a different
                    // message.
                    if (list == null || list.size() == 0) {
                    	if(Setting.getInstance(getActivity()).getUsedChooice2().getSchoolId()==0){
                    		loadinglayout.setNodataStat(R.string.loading_noopen);
                    	}else{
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
