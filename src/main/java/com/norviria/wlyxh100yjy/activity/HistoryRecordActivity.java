/*
 * Shows a list of past locations for the currently chosen device, fetched for a time range picked
 * in a HistoryRecordDialog. The dialog opens when initView runs and again from the title menu
 * button. Confirming it calls activityRequireNet, which posts the IMEI and range to the loadLocus
 * endpoint and closes the dialog. onAccessComplete parses the response's data array into
 * LoadLocusVO items and hands them to the adapter, which initData first bound to an empty list.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.HistoryRecoreAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.HistoryRecordDialog;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.LoadLocusVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener{

	private MQuery mq;
	//ListView
	private HistoryRecoreAdapter adatper;
	/**
	 * Starts empty so the adapter has a list before any response arrives; onAccessComplete
	 * replaces this reference with the parsed list rather than filling it.
	 */
	private List<LoadLocusVO> data = new ArrayList<LoadLocusVO>();
	private XListView listview;

	private HistoryRecordDialog dialog1;
	private HistoryRecordDialog.RequireNetInterface requireNetInterface;
	
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_history_record);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title_centre).text("");
		mq.id(R.id.title_text).text("历史位置");
		mq.id(R.id.title_text).clicked(this);
		
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.btn_titlemenu).image(R.drawable.icon_filter);
		
		mq.id(R.id.tv_name).text(Setting.getInstance(HistoryRecordActivity.this).getUsedChooice().getName()+"的历史位置记录");
		
		adatper = new HistoryRecoreAdapter(HistoryRecordActivity.this);
		listview = (XListView) mq.id(R.id.listview).getView();
		// Pull-to-refresh and load-more are both off, so new rows only come from a new query sent
		// through the dialog.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setAdapter(adatper);
		adatper.setDataChange(data);
	}


	@Override
	public void initView() {
		dialog1 = new HistoryRecordDialog(getActivity());
		dialog1.show(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activityRequireNet();
			}
		});
		// The confirm button listener and this interface both route into activityRequireNet, so
		// either path from the dialog sends the same request.
		dialog1.setRequireNetInterface(new HistoryRecordDialog.RequireNetInterface() {
			
			@Override
			public void requireNet() {
				activityRequireNet();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			// Reopens the dialog that initView created, so this click depends on initView having
			// run.
			dialog1.show();
			break;
		default:
			break;
		}

	}

	

	public void activityRequireNet(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imei", Setting.getInstance(HistoryRecordActivity.this).getUsedChooice().getImei());
		// The start and end times are read from the dialog when the request is built. Only page 1
		// with a page size of 20 is requested.
		map.put("stime", dialog1.getStimeTime());
		map.put("etime", dialog1.getEtimeTime());
		map.put("page_size", "20");
		map.put("page_number", "1");
		// The map returned by RequestUtil.parse replaces the local one and is what gets posted.
		map = RequestUtil.parse(HistoryRecordActivity.this, map);
		mq.request().setParams(map).setFlag("loadLocus").byPost("http://api.watchservice.example/app/loadLocus", this);
		dialog1.dismiss();
	}
	
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("loadLocus")) {
			if (ResultUtil.getInstance().checkResult(object, HistoryRecordActivity.this)) {
				try {
					String json = JSONObject.parseObject(object).getString("data");
					data = JSONObject.parseArray(json, LoadLocusVO.class);
					adatper.setDataChange(data);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(HistoryRecordActivity.this, "数据解析失败");
				}
			}
		}
	}
}
