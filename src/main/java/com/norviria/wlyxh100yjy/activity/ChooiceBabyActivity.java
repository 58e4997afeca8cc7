/*
 * Shows the user's babies in a pull-to-refresh list fetched from the server, marks the stored
 * chosen baby, opens a baby's details on tap and deletes one after a long-press confirmation.
 * Background work runs in runInThread and its UI follow-up in runInUi, both keyed by the same
 * flag, while server replies arrive in onAccessComplete keyed by the request flag ("get",
 * "commit", "delete"). changeBaby stores a new choice, posts it to the server, hands the chosen
 * UsedVo2 to postDataUpdate and closes. An empty list opens AddBabyActivity, and backing out of it
 * with no babies marks the login as exited and destroys the user.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norviria.wlyxh100yjy.adapter.MyDeviceChangeAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.EditBabyVo;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.HashMap;
import java.util.List;

/**
 * 宝贝选择列表
 * 
 * */
public class ChooiceBabyActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener {

	private MQuery mq;
	private List<UsedVo2> list;
	private MyDeviceChangeAdapter adapter;
	private XH100LoadingLayout loadingview;
	/**
	 * The stored selection read in the "readData" step; it is handed to the adapter together with
	 * each fetched list so the adapter can mark the current choice.
	 */
	private UsedVo2 chooiceUsed;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reflistview);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// "init" creates the adapter and finds the loading view off the UI thread; the list is
		// wired to them in runInUi for the same flag.
		mq.uithread().setFlag("init").start(this);
		mq.uithread().setFlag("readData").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.add_layout).clicked(this);
		mq.id(R.id.title_text).text("我的宝贝");
	}

	@Override
	public Object runInThread(String method, Object object, UiThread.Publisher publisher) {
		if (method.equals("init")) {
			adapter = new MyDeviceChangeAdapter(this);
			loadingview = (XH100LoadingLayout) findViewById(R.id.loadingview);
		} else if (method.equals("readData")) {
			chooiceUsed=Setting.getInstance(this).getUsedChooice2();
		}else if (method.equals("chooicechild")) {
			UsedVo2 vo=(UsedVo2) object;
			Setting.getInstance(this).setUsedChooice2(vo);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("baby", String.valueOf(vo.getId()));
			// The map returned by RequestUtil.parse is what gets sent, so it replaces params.
			params = RequestUtil.parse(this, params);
			mq.request().setFlag("commit").setParams(params)
					.byPost("http://api.example/baby/default", this);
			return vo;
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
			//删除宝贝
			loadingview.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// Position 0 and position list.size()+1 are not data rows; data rows map to
					// list entries through position-1, e.g. position 1 is list.get(0).
					if(position!=0&&position!=list.size()+1){
						new AlertDialog.Builder(ChooiceBabyActivity.this)
						.setTitle("删除对象")
						.setMessage("是否删除对象？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UsedVo2 vo=list.get(position-1);
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("babyid", String.valueOf(vo.getId()));
								// Remembered so the "delete" reply can tell whether the removed
								// baby was the stored selection.
								delBabyId=vo.getId();
								params = RequestUtil.parse(ChooiceBabyActivity.this,
										params);
								mq.request().setFlag("delete").showDialog(false)
										.setParams(params)
										.byPost("http://api.example/baby/delete", ChooiceBabyActivity.this);
							}
						}).create().show();
					}
					
					return true;
				}
			});
			loadingview.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int index, long id) {
							if (index == 0 || index==list.size()+1) {
								return;
							}
							WindowsUtil.getInstance().goBabyInfo(ChooiceBabyActivity.this, list.get(index-1).getId());
						}
					});
			// The first load starts only after the list view is wired, so the reply fills a
			// configured view.
			onRefresh();
		} else if (method.equals("chooicechild")) {
			// The object is the UsedVo2 returned by the "chooicechild" step in runInThread.
			postDataUpdate(object);
			finish();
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
		if (flag.equals("get")) {
			// Refresh stops on every "get" reply; a failed reply keeps any list already shown and
			// sets the no-data state when content is non-empty or the network-error state when it
			// is empty.
			loadingview.stopRefresh();
			if (ResultUtil.getInstance().checkResult(content, this, false)) {
				list = JSONObject.parseArray(
						JSONObject.parseObject(content).getString("data"),
						UsedVo2.class);
				adapter.setData(list, chooiceUsed);
				if (list.size() == 0) {
					// No babies yet: the add screen is opened with the request code that
					// onActivityResult checks.
					startActivityForResult(new Intent(getActivity(), AddBabyActivity.class), 0x7179);
				}
			} else if (!TextUtils.isEmpty(content)) {
				if(list==null||list.size()==0){loadingview.setNodataStat();};
			} else {
				if(list==null||list.size()==0){loadingview.setNeterrorStat();};
			}
		}
		if (flag.equals("commit")) {
			if (ResultUtil.getInstance().checkResult(content, this, false)) {
			}
		}if (flag.equals("delete")) {
			if (ResultUtil.getInstance().checkResult(content, this)) {
				// If the deleted baby is the stored choice, the choice is cleared before the list
				// reloads.
				if(Setting.getInstance(this).getUsedChooice2().getId()==delBabyId){
					Setting.getInstance(this).setUsedChooice2(null);
				}
				onRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		HashMap<String, String> params = new HashMap<String, String>();
		params = RequestUtil.parse(this, params);
		mq.request().setFlag("get").setParams(params)
				.byPost("http://api.example/baby/list", this);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0x7179){
			if(resultCode==RESULT_OK){
				onRefresh();
			}else{
				// The add screen closed without RESULT_OK while the list is still empty, so the
				// user is told, the login is flagged as exited and the user is destroyed.
				if (list.size() <= 0) {
					ToastUtil.showMessage(getActivity(), "您未添加宝贝信息!");
					LoginVO loginvo = Setting.getInstance(getActivity())
							.getLogin();
					loginvo.setIsexit(true);
					Setting.getInstance(getActivity()).setLogin(loginvo);
					WindowsUtil.getInstance().destroyUser(getActivity());
				}
			}
		}
	}
	
	
	/**
	 * Id of the baby in the last confirmed delete request, read when its reply arrives.
	 */
	private int delBabyId;
	
	
	@Override
	public boolean onDataUpdate(Object object) {
		// An EditBabyVo update from another screen triggers a reload; every update is still passed
		// on to super.
		if(object instanceof EditBabyVo){
			onRefresh();
		}
		return super.onDataUpdate(object);
	}

	public void changeBaby(UsedVo2 UsedVo) {
		// Shows a "处理中..." dialog and runs the "chooicechild" step with the given baby as its
		// object.
		mq.uithread().showDialog("处理中...", false).setObject(UsedVo)
		.setFlag("chooicechild").start(this);
	}
}
