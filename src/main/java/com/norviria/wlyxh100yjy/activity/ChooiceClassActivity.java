/*
 * Shows the user's classes in a pull-to-refresh list fetched from the server, with the stored
 * chosen class passed to the adapter. The "init" step builds the adapter and reads the stored
 * choice in the background, then runInUi wires the list and starts the first load through
 * onRefresh. Tapping a class stores it in Setting, passes it to postDataUpdate and closes the
 * screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.MyClassChangeAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.MClassVo;

import java.util.HashMap;
import java.util.List;

/**
 * 班级选择列表
 * 
 * */
public class ChooiceClassActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener {

	private MQuery mq;
	private List<MClassVo> list;
	private MyClassChangeAdapter adapter;
	private XH100LoadingLayout loadingview;
	/**
	 * Stored selection read during "init"; each fetched list is given to the adapter with it.
	 */
	private MClassVo chooiceClass;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reflistview);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.add_layout).clicked(this);
		mq.id(R.id.title_text).text("我的班级");
	}

	@Override
	public Object runInThread(String method, Object object, UiThread.Publisher publisher) {
		if (method.equals("init")) {
			adapter = new MyClassChangeAdapter(this);
			loadingview = (XH100LoadingLayout) findViewById(R.id.loadingview);
			chooiceClass=Setting.getInstance(this).getChooiceClass();
		}
		return null;
	}

	@Override
	public void runInUi(String method, Object object, boolean ispublish,
			float progress) {
		if (method.equals("init")) {
			loadingview.setAdapter(adapter);
			loadingview.setPullRefreshEnable(true);
			loadingview.setPullLoadEnable(false);
			loadingview.setXListViewListener(this);
			loadingview.getListView().setDivider(null);
			loadingview.getListView().setDividerHeight(
					DensityUtil.dip2px(this, 5));
			loadingview.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int index, long id) {
							// Position 0 is not a data row; data rows map to list entries through
							// index-1, e.g. index 1 is list.get(0).
							if (index == 0) {
								return;
							}
							// The choice is saved in Setting before it is posted as a data update.
							Setting.getInstance(ChooiceClassActivity.this).setChooiceClass(list.get(index-1));
							postDataUpdate(list.get(index-1));
							finish();
						}
					});
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean ishttps, String content,
			VolleyError error, String flag) {
		// Any exception while handling a reply, such as unparsable JSON, falls through to the
		// no-data state, but only when no list is shown yet.
		try{
			if (flag.equals("get")) {
				// A failed reply keeps a list already shown; the no-data or network-error state
				// appears only when the list is empty.
				loadingview.stopRefresh();
				if (ResultUtil.getInstance().checkResult(content, this, false)) {
					list = JSONObject.parseArray(
							JSONObject.parseObject(content).getString("data"),
							MClassVo.class);
					adapter.setData(list,chooiceClass);
				} else if (!TextUtils.isEmpty(content)) {
					if(list==null||list.size()==0){loadingview.setNodataStat();};
				} else {
					if(list==null||list.size()==0){loadingview.setNeterrorStat();};
				}
			}
		}catch(Exception ex){
			if(list==null||list.size()==0){loadingview.setNodataStat();}
			
		}
		
	}

	@Override
	public void onRefresh() {
		// The request carries only what RequestUtil.parse puts into the empty map.
		HashMap<String, String> params = new HashMap<String, String>();
		params = RequestUtil.parse(this, params);
		mq.request().setFlag("get").setParams(params)
				.byPost("http://api.example/class/list", this);
	}

	@Override
	public void onLoadMore() {
	}

}
