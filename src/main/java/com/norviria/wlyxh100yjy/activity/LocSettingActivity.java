/*
 * Lets the user view and change the location settings of the device chosen on the home screen: how
 * often it reports, which location mode it uses, and a quiet period. After the layout is set,
 * initView starts two background tasks. "init" reads the saved device choice, wires every click
 * target and posts a "load" request; the reply drives the same click handlers, so the screen shows
 * the server values. "guide" runs a second later and shows a walkthrough once. The interval, mode,
 * quiet flag and times live in fields shared by onClick and the reply handler, and the title menu
 * button sends them in a "set" request, closing the page on success.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.util.HashMap;

/**
 * 设置定位模式页面
 */
public class LocSettingActivity extends BaseActivity implements
		View.OnClickListener, UiThread.UIThreadEvent, NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * Device chosen on the home screen, filled by the "init" background task; its IMEI keys both
	 * requests, and its id must be nonzero before a save is sent.
	 */
	private UsedVO chooiceVo;
	/**
	 * Id of the interval circle currently drawn green, so the next pick can reset it; it starts on
	 * the 3-minute circle to match the default locRate.
	 */
	private int chooiceImgId = R.id.img_chooice_3;
	/**
	 * Check image of the selected mode, and (next field) its row, kept so the next pick can reset
	 * both.
	 */
	private int chooiceTypeId = R.id.img_check1;
	/**
	 * 选择的刷新间隔
	 */
	private int locRate = 180;
	private int chooiceTypeLayoutId = R.id.layout_loctype1;
	/**
	 * 定位类型,0:手机+GPS+基站;1:手机+GPS;2:仅手机
	 */
	private int locType;
	/**
	 * 是否启用睡眠时间
	 */
	private boolean sleepEnabled;

	/**
	 * 选择的睡眠开始时间，分别为小时和分
	 */
	private int[] chooiceSTime = new int[2];
	/**
	 * 选择的睡眠结束时间，分别为小时和分
	 */
	private int[] chooiceETime = new int[2];
	/**
	 * Saved app flags read by the "guide" task; its read-loc-setting flag stops the walkthrough
	 * from showing again.
	 */
	private AppStatVO appstatvo;
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_locsetting);
	}

	public void initData() {
		mq = new MQuery(this, true);
	}

	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_locsetting);
		// Each mark runs runInThread off the UI thread, then runInUi with the same mark; the guide
		// task waits 1000 ms first.
		mq.uithread().setFlag("init").start(this);
		mq.uithread().setRunDelay(1000L).setFlag("guide").start(this);
	}

	@Override
	public Object runInThread(String threadMark, Object obj, UiThread.Publisher publisher) {
		if (threadMark.equals("init")) {
			// This must finish before runInUi("init") reads chooiceVo for the load request.
			chooiceVo = Setting.getInstance(this).getUsedChooice();
		}else if(threadMark.equals("guide")){
			appstatvo = Setting.getInstance(this).getAppStat();
		} 
		return null;
	}

	@Override
	public void runInUi(String threadMark, Object obj,
			boolean ispublish, float progress) {
		if (threadMark.equals("init")) {
			mq.id(R.id.title_text).clicked(this);
			mq.id(R.id.btn_titlemenu).clicked(this);
			mq.id(R.id.img_chooice_3).clicked(this);
			mq.id(R.id.img_chooice_5).clicked(this);
			mq.id(R.id.img_chooice_10).clicked(this);
			mq.id(R.id.img_chooice_20).clicked(this);
			mq.id(R.id.img_chooice_30).clicked(this);
			mq.id(R.id.layout_loctype1).clicked(this);
			mq.id(R.id.layout_loctype2).clicked(this);
			mq.id(R.id.layout_loctype3).clicked(this);
			mq.id(R.id.btn_set).clicked(this);
			mq.id(R.id.stime).clicked(this);
			mq.id(R.id.etime).clicked(this);

			// The tip starts at 3 minutes to match the default interval.
			mq.id(R.id.tv_tip).text(
					String.format(getString(R.string.tv_intervalset_more2), "3"));

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("get_imei", chooiceVo.getImei());

			// RequestUtil.parse returns the map that is actually sent, so the reassignment is
			// needed.
			map = RequestUtil.parse(this, map);
			// The reply arrives in onAccessComplete with the flag "load".
			mq.request().showDialog("加载设置中...", true).setFlag("load")
					.setParams(map)
					.byPost("http://api.example/app/getWork", this);
		}else if(threadMark.equals("guide")){
			// The walkthrough is shown only until it has been finished once; finishing stores the
			// flag through Setting.
			if(!appstatvo.isHasReadLocSetting()){
				// ids and contents pair by index: three highlighted views, each with its own
				// caption.
				int[] ids = new int[]{R.id.layout_minchooice,R.id.layout_loctype1,R.id.btn_set};
				String[] contents = new String[]{"这里可以设置定位间隔","点击设置定位类型","点击可以设置静音时段"};
				GuideView3 guiview = new GuideView3(this);
				guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {
					
					@Override
					public void onGuideFinish(View guide) {
						guide.setVisibility(View.GONE);
						appstatvo.setHasReadLocSetting(true);
						Setting.getInstance(LocSettingActivity.this).setAppStat(appstatvo);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.stime:
			//打开睡眠时间的开始时间设置
			TimePickerDialog stimeDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker arg0, int hour, int min) {
					// The new start is checked against the current end before it is stored and
					// shown.
					if(isValid(hour, min, chooiceETime[0], chooiceETime[1])){
						chooiceSTime[0] = hour;
						chooiceSTime[1] = min;
						String h,m;
						// Zero-pads to HH:MM, so 7 and 5 become "07:05"; the save step strips this
						// to "0705".
						if(hour<10){
							h = "0"+hour;
						}else{
							h = hour+"";
						}
						if(min<10){
							m = "0"+min;
						}else{
							m = min+"";
						}
						mq.id(R.id.stime).text(h+":"+m);
					}
					
				}
			}, chooiceSTime[0], chooiceSTime[1], true);
			stimeDialog.show();
			break;
		case R.id.etime:
			//打开睡眠时间的结束时间设置
			TimePickerDialog etimeDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker arg0, int hour, int min) {
					// Mirrors the start picker, with the start time held fixed.
					if(isValid(chooiceSTime[0], chooiceSTime[1], hour, min)){
						chooiceETime[0] = hour;
						chooiceETime[1] = min;
						String h,m;
						if(hour<10){
							h = "0"+hour;
						}else{
							h = hour+"";
						}
						if(min<10){
							m = "0"+min;
						}else{
							m = min+"";
						}
						mq.id(R.id.etime).text(h+":"+m);
					}
					}
				}, chooiceETime[0], chooiceETime[1], true);
			etimeDialog.show();
			break;
		case R.id.img_chooice_3:
		case R.id.img_chooice_5:
		case R.id.img_chooice_10:
		case R.id.img_chooice_20:
		case R.id.img_chooice_30:
			// The old circle is reset before the new one turns green, so only one stays
			// highlighted.
			mq.id(chooiceImgId).image(R.drawable.bg_locsetting_arc);
			mq.id(id).image(R.drawable.bg_locsetting_green);
			chooiceImgId = id;
			String tip = "";
			if (id == R.id.img_chooice_3) {
				// locRate is in seconds while the tip shows minutes: 3 minutes is 180 and 30
				// minutes is 1800.
				locRate = 180;
				tip = String.format(getString(R.string.tv_intervalset_more2),
						"3");
			} else if (id == R.id.img_chooice_5) {
				locRate = 300;
				tip = String.format(getString(R.string.tv_intervalset_more2),
						"5");
			} else if (id == R.id.img_chooice_10) {
				locRate = 600;
				tip = String.format(getString(R.string.tv_intervalset_more2),
						"10");
			} else if (id == R.id.img_chooice_20) {
				locRate = 1200;
				tip = String.format(getString(R.string.tv_intervalset_more2),
						"20");
			} else if (id == R.id.img_chooice_30) {
				locRate = 1800;
				tip = String.format(getString(R.string.tv_intervalset_more2),
						"30");
			}
			mq.id(R.id.tv_tip).text(tip);
			break;
		case R.id.layout_loctype1:
			// Each mode row unchecks the previous check image and row colour, marks its own, and
			// sets locType to 0, 1 or 2.
			mq.id(chooiceTypeId).image(R.drawable.login_check_btn_n);
			mq.id(R.id.img_check1).image(R.drawable.login_check_btn_s);
			chooiceTypeId = R.id.img_check1;

			mq.id(chooiceTypeLayoutId).getView().setBackgroundColor(
					getResources().getColor(R.color.white));
			// 0xffe8f1cd is the opaque highlight colour for the chosen row.
			mq.id(view.getId()).getView().setBackgroundColor(0xffe8f1cd);
			chooiceTypeLayoutId = view.getId();
			locType = 0;
			break;
		case R.id.layout_loctype2:
			mq.id(chooiceTypeId).image(R.drawable.login_check_btn_n);
			mq.id(R.id.img_check2).image(R.drawable.login_check_btn_s);
			chooiceTypeId = R.id.img_check2;

			mq.id(chooiceTypeLayoutId).getView().setBackgroundColor(
					getResources().getColor(R.color.white));
			mq.id(view.getId()).getView().setBackgroundColor(0xffe8f1cd);
			chooiceTypeLayoutId = view.getId();
			locType = 1;
			break;
		case R.id.layout_loctype3:
			mq.id(chooiceTypeId).image(R.drawable.login_check_btn_n);
			mq.id(R.id.img_check3).image(R.drawable.login_check_btn_s);
			chooiceTypeId = R.id.img_check3;

			mq.id(chooiceTypeLayoutId).getView().setBackgroundResource(
					R.color.white);
			mq.id(view.getId()).getView().setBackgroundColor(0xffe8f1cd);
			chooiceTypeLayoutId = view.getId();
			locType = 2;
			break;
		case R.id.btn_set:
			//开启或关闭静音时间段设置
			sleepEnabled = !sleepEnabled;
			// Turning the quiet period on updates the button only when the period passes isValid;
			// turning it off always shows the disabled look.
			if (sleepEnabled) {
				if(isValid(chooiceSTime[0], chooiceSTime[1], chooiceETime[0], chooiceETime[1])){
					mq.id(R.id.btn_set).text("已启用");
					mq.id(R.id.btn_set).background(R.drawable.btn_on);
				}
			} else {
				mq.id(R.id.btn_set).text("已禁用");
				mq.id(R.id.btn_set).background(R.drawable.btn_off);
			}
			break;
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			// 保存
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				// Saving needs a device chosen on the home screen; a null choice or an id of 0
				// stops here.
				ToastUtil.showMessage(this, "请先在主页选择要设置的设备！");
				break;
			}
			//启用静音时段，设置的静音时段须合法
			if(sleepEnabled){
				// With the quiet period on, a period that fails isValid cancels the save without a
				// message.
				if(!isValid(chooiceSTime[0], chooiceSTime[1], chooiceETime[0], chooiceETime[1])){
					break;
				}
			}
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("set_imei", chooiceVo.getImei());
			map.put("locate_model", "" + locType);
			map.put("locate_rate", "" + locRate);
			// Sent as the text "true" or "false"; the interval is sent in seconds and the mode as
			// 0 to 2.
			map.put("sleep_enabled", "" + sleepEnabled);
			// Times are sent as HHMM digits, so "22:30" becomes "2230", the same form the load
			// reply is parsed from.
			map.put("sleep_stime", mq.id(R.id.stime).getTirmText().replace(":", ""));
			map.put("sleep_etime", mq.id(R.id.etime).getTirmText().replace(":", ""));
			map = RequestUtil.parse(this, map);
			// The reply comes back with the flag "set".
			mq.request().setFlag("set").showDialog(true).setParams(map)
					.byPost("http://api.example/app/setWork", this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断睡眠时间段是否合法，当前不做限制，总是合法
	 */
	private boolean isValid(int shour, int smin, int ehour ,int emin){
		return true;
	}

	@Override
	public void onAccessComplete(boolean success, String result,
			VolleyError error, String flag) {

		
		if (flag.equals("load")) {
			// checkResult decides whether the reply counts as success. The parsing below sits in a
			// try, so a malformed body or a missing field is only printed.
			boolean ok = ResultUtil.getInstance().checkResult(result,this);
			try {
				if (ok) {
					JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
					sleepEnabled = data.getBooleanValue("isOpenSleep");
					if (sleepEnabled) {
						mq.id(R.id.btn_set).text("已启用");
						mq.id(R.id.btn_set).background(R.drawable.btn_on);
					} else {
						mq.id(R.id.btn_set).text("已禁用");
						mq.id(R.id.btn_set).background(R.drawable.btn_off);
					}
					//加载更新间隔
					int trackRate = data.getIntValue("trackRate");
					// The server rate is in minutes. Values up to 3 pick 3; exactly 5, 10 or 20
					// pick their own circle; anything else picks 30, so 15 selects 30 minutes.
					// click() runs onClick, which sets locRate and the tip.
					if (trackRate <= 3) {
						mq.id(R.id.img_chooice_3).click();
					} else if (trackRate == 5) {
						mq.id(R.id.img_chooice_5).click();
					} else if (trackRate == 10) {
						mq.id(R.id.img_chooice_10).click();
					} else if (trackRate == 20) {
						mq.id(R.id.img_chooice_20).click();
					} else {
						mq.id(R.id.img_chooice_30).click();
					}
					//加载定位模式
					locType = data.getIntValue("locateType");
					LogUtil.showlog("locType:" + locType);
					// Clicking the row runs onClick, which sets locType again; any value other
					// than 0 or 1, such as 5, ends up as 2.
					if (locType == 0) {
						mq.id(R.id.layout_loctype1).click();
					} else if (locType == 1) {
						mq.id(R.id.layout_loctype2).click();
					} else {
						mq.id(R.id.layout_loctype3).click();
					}
					//加载睡眠开始时间
					String stime = data.getString("sleepStime");
					// Expects HHMM: characters 0-1 are the hour and 2-3 the minute, so "2230"
					// gives 22 and 30 and shows "22:30". Shorter strings keep the current times,
					// and a null field throws into the catch below.
					if (stime.length() > 3) {
						String str1 = "" + stime.charAt(0)
								+ stime.charAt(1);
						String str2 = "" + stime.charAt(2)
								+ stime.charAt(3);
						if (str1.length() == 1) {
							str1 = "0" + str1;
						}
						if (str2.length() == 1) {
							str2 = "0" + str2;
						}
						chooiceSTime[0] = Integer.parseInt(str1);
						chooiceSTime[1] = Integer.parseInt(str2);
						stime = str1 + ":" + str2;
						mq.id(R.id.stime).text(stime);
					}
					//加载睡眠结束时间
					String etime = data.getString("sleepEtime");
					// Uses the same HHMM parse as the start time.
					if (etime.length() > 3) {
						String str1 = "" + etime.charAt(0)
								+ etime.charAt(1);
						String str2 = "" + etime.charAt(2)
								+ etime.charAt(3);
						if (str1.length() == 1) {
							str1 = "0" + str1;
						}
						if (str2.length() == 1) {
							str2 = "0" + str2;
						}
						chooiceETime[0] = Integer.parseInt(str1);
						chooiceETime[1] = Integer.parseInt(str2);
						etime = str1 + ":" + str2;
						mq.id(R.id.etime).text(etime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag.equals("set")) {
			// The page closes only when checkResult accepts the save reply.
			if (ResultUtil.getInstance().checkResult(result,this, true))
				finish();
		}
	}

}
