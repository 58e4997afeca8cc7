/*
 * Shows a paged list of warning messages for the child currently chosen in Setting, with
 * pull-to-refresh and load-more. Setup runs as an "init" task through MQuery's UiThread:
 * runInThread finds the loading layout and builds the adapter, then runInUi wires the list and
 * calls onRefresh. onRefresh and onLoadMore post to the same endpoint under the flags "get" and
 * "add". onAccessComplete uses that flag to either replace the list or append to it. The shared
 * page counter and the page size of 12 decide when loading more is allowed.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.SafelyLocaAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.SafelyLocaVo;

import java.util.HashMap;
import java.util.List;

public class SafetyLocationActivity extends BaseActivity implements View.OnClickListener, UiThread.UIThreadEvent, XListView.IXListViewListener, NetAccess.NetAccessListener {
	private MQuery mq;
	private SafelyLocaAdapter adapter;
	private List<SafelyLocaVo> list;
	private XH100LoadingLayout loadinglayout;
	private PopupWindow popupWindow;
	private ListView poplistview;
	private ArrayAdapter<String> pop_adapter;
	private int[] location = new int[2];
	/**
	 * Page number of the last request: set to 1 by onRefresh, incremented by onLoadMore, and
	 * decremented again when an append fails.
	 */
	private int page;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_safetylocation);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// Both halves of setup key on the "init" flag; runInUi depends on the layout and adapter
		// that runInThread has already assigned.
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text("安全定位手表");
		// Tapping the title closes the screen; onClick acts on no other id.
		mq.id(R.id.title_text).clicked(this);

		mq.id(R.id.btn_bottom_left).clicked(this);

		mq.id(R.id.btn_bottom_center).clicked(this);

		mq.id(R.id.btn_bottom_right).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if (flag.equals("init")) {
			loadinglayout = (XH100LoadingLayout) findViewById(R.id.listview);
			adapter = new SafelyLocaAdapter(this);
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			// 8 is View.GONE, so the title menu button is hidden here.
			mq.id(R.id.btn_titlemenu).visibility(8);
			loadinglayout.setXListViewListener(this);
			loadinglayout.setPullRefreshEnable(true);
			// Load-more stays off until a first page comes back full.
			loadinglayout.setPullLoadEnable(false);
			loadinglayout.setAdapter(adapter);
			// The first load takes the same path as a pull-to-refresh.
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		// The page size of 12 must match the 12-item thresholds in onAccessComplete, which decide
		// whether another page exists.
		params.put("size", "12");
		params.put("babyid", "" + Setting.getInstance(this).getUsedChooice2().getId());
		params = RequestUtil.parse(this, params);
		mq.request().setParams(params).setFlag("get").byPost("http://api.server.example/msg/warning", this);
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request so that it names the page being fetched; a
		// failed append rolls it back.
		page++;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("size", "12");
		params.put("babyid", "" + Setting.getInstance(this).getUsedChooice2().getId());
		params = RequestUtil.parse(this, params);
		mq.request().setParams(params).setFlag("add").byPost("http://api.server.example/msg/warning", this);
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("get")) {
			loadinglayout.stopRefresh();
			if (ResultUtil.getInstance().checkResult(object, this, false)) {
				list = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), SafelyLocaVo.class);
				// Load-more is switched off first and re-enabled only for a full page. For
				// example, 12 rows enable it, 7 rows leave it off, and 0 rows or a null list show
				// the no-data state.
				loadinglayout.setPullLoadEnable(false);
				if (list == null || list.size() == 0) {
					loadinglayout.setNodataStat();
				} else if (list.size() >= 12) {
					loadinglayout.setPullLoadEnable(true);
				}
				adapter.setData(list);
			} else {
				// A failed check switches the layout to its network-error state.
				loadinglayout.setNeterrorStat();
			}
		} else if (flag.equals("add")) {
			loadinglayout.stopLoadMore();
			if (ResultUtil.getInstance().checkResult(object, this)) {
				List<SafelyLocaVo> newlist = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"),
						SafelyLocaVo.class);
				// A short or missing page is taken as the last one. For example, page 3 returning
				// 5 rows turns load-more off.
				if (newlist == null || newlist.size() < 12) {
					loadinglayout.setPullLoadEnable(false);
				}
				if (newlist != null) {
					list.addAll(newlist);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Rolling the counter back makes the next load-more ask for the same page again.
				page--;
			}
		}
	}
}
