/*
 * Lists the cameras for the selected child and opens a player for the one picked. The "init"
 * thread step loads the user and the chosen child, sets isManager if the user's mobile is in
 * account_of_manage_camera, initialises JNMLib and logs in through JNMControl. Its UI half wires
 * the gallery and buttons and then posts the camera list request. list is filled from two sources:
 * the server's "getCamareList" reply, and event 301 in onDataUpdate, which takes
 * Global.JNM.DEV_INFOS. Whichever arrives last replaces the other. Back logs out of the native
 * library and shuts it down.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.JNMLib.JNMLib_JNI;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.VideoListAdapter;
import com.norviria.wlyxh100yjy.adapter.VideosAdapter;
import com.norviria.wlyxh100yjy.control.JNMControl;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PopUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;
import com.norviria.wlyxh100yjy.vo.JNMDataVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class VideoListActivity extends BaseActivity implements UiThread.UIThreadEvent,View.OnClickListener,NetAccess.NetAccessListener {

	private JNMControl jnmControl;
	/**
	 * Server, port and credentials passed to userTextPswLogin in the "init" branch.
	 */
	private String ipAdress = "www.ipdcs001.com";
	private int server_port = 6902;
	private String usernaeme = "YOUR_USERNAME";
	private String password = "YOUR_PASSWORD";
	
	private MQuery mq;
	private UserVO userVo;
	private UsedVo2 usedVo2;
	private VideosAdapter adapter;
	private Dialog dialog;
	private PopupWindow popupWindow;
	private VideoListAdapter popAdapter;
	private List<DeviceInfo> list;
	
	/**
	 * Set on the worker step and read by the UI step to show the upload button.
	 */
	private boolean isManager=false;
	@Override
	public void initData() {
		jnmControl=JNMControl.getInstance(VideoListActivity.this);
		adapter=new VideosAdapter(this);

		
	}

	@Override
	public void initView() {
		// The dialog is indeterminate and cannot be cancelled; only onDataUpdate dismisses it, on
		// event 2 (login failed) or 301 (list complete).
		dialog = ProgressDialog.show(this, null, "加载中...", true, false, null);
		mq.uithread().setFlag("init").setCallBackDelay(500).start(this);
	}
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		// setTheme comes before setContentView so that the fullscreen Holo theme applies to the
		// inflated layout.
		if (Build.VERSION.SDK_INT >= 13){
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		}else{
			setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		}
		setContentView(R.layout.activity_videocontrol);

		mq = new MQuery(this);
	
		
	}

	

	@Override
	public void onBackPressed() {

		// Logout runs before NML_UnInit, with the native library still initialised.
		JNMLib_JNI.NML_N_Logout();
		JNMLib_JNI.NML_UnInit();
		super.onBackPressed();
		
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("init")){
			userVo=Setting.getInstance(this).getUser();
			usedVo2=Setting.getInstance(this).getUsedChooice2();
			
			String[] accounts=getResources().getStringArray(R.array.account_of_manage_camera);
			
			// The loop does not stop at a match, and isManager is never reset, so any match makes
			// the user a manager.
			for (int i = 0; i < accounts.length; i++) {
				if(userVo.getMobile().equals(accounts[i])){
					isManager=true;
				}
			}
			JNMLib_JNI.NML_Init(128,3);
			
			// The login outcome comes back through onDataUpdate: event 1 requests the device list,
			// and event 2 shows the failure toast.
			jnmControl.userTextPswLogin(ipAdress, server_port, usernaeme, password,false);
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if(flag.equals("init")){
			mq.id(R.id.img_back).clicked(this);
			mq.id(R.id.gallery).adapter(adapter);
			mq.id(R.id.gallery).itemClicked(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> viewgroup, View view,
						int index, long id) {
					// Guards list.get(index) while no list has arrived yet.
					if(list==null || list.size()==0){
						ToastUtil.showMessage(VideoListActivity.this, "请获取数据后重试!");
					}else{
						WindowsUtil.getInstance().goViewPlayer(VideoListActivity.this, list.get(index));
					}
				}
			});
			mq.id(R.id.btn_list).clicked(this);
			// The upload button is shown and wired only for managers; other users never reach the
			// upload case in onClick.
			if(isManager){
				mq.id(R.id.btn_upload_cameralist).visibility(View.VISIBLE);
				mq.id(R.id.btn_upload_cameralist).clicked(this);
			}
			post();
		}
	}
	
	/**
	 * Sends the chosen child's id as babyId and uses the map returned by RequestUtil.parse. The
	 * "getCamareList" flag routes the reply to onAccessComplete.
	 */
	public void post(){
		HashMap<String,String>param = new HashMap<String, String>();
		param.put("babyId", usedVo2.getId()+"");
		param = RequestUtil.parse(this, param);
		mq.request().setParams(param).setFlag("getCamareList").byPost("https://api.school.example/teacher/cameralist", this);
	}

	
	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		// The upload reply is only passed to checkResult; nothing else follows.
		if(flag.equals("uploadCamareInfo")){
			if(ResultUtil.getInstance().checkResult(object,this)){
				
			}
		}else if(flag.equals("getCamareList")){
			if(ResultUtil.getInstance().checkResult(object,this)){
				try {
					JSONObject json=JSONObject.parseObject(object);
					// The parsed list replaces list even when it is empty, but the adapter gets it
					// only when it has entries.
					list=JSONObject.parseArray(json.getString("data"),DeviceInfo.class);
					if (!list.isEmpty()) {
						adapter.setData(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public boolean onDataUpdate(Object data) {
		LogUtil.showlog("data:"+JSONObject.toJSONString(data));
		if(data instanceof JNMDataVo){
			JNMDataVo vo=(JNMDataVo) data;
			switch (vo.getEventType()) {
			case 1: //登录成功
				// The native library writes the device list to DEVICELIST_PASTH; event 301 reports
				// that it is done.
				JNMLib_JNI.NML_N_GetDevList(Global.JNM.DEVICELIST_PASTH);
				break;
			case 2: //登录失败
				ToastUtil.showMessage(VideoListActivity.this, "登录失败!");
				dialog.dismiss();
				break;
			case 201: //报警信息
				LogUtil.showlog("报警");
				break;
			case 301: //设备列表获取完成
				LogUtil.showlog("列表获取完成!");
				// list now refers to the native device list, replacing any list that came from the
				// server.
				list = Global.JNM.DEV_INFOS;
				LogUtil.showlog("json:"+JSONObject.toJSONString(Global.JNM.DEV_INFOS));
				adapter.setData(list);
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
		return super.onDataUpdate(data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_list:
			if(list==null || list.size()==0){
				ToastUtil.showMessage(VideoListActivity.this, "列表为空！");
			}else{
				// The popup and its adapter are built once; the adapter gets the current list on
				// every click.
				if (popupWindow==null) {
					popupWindow=PopUtil.getVideoListPop(VideoListActivity.this);
					ListView mlist=(ListView) popupWindow.getContentView().findViewById(R.id.listview);
					mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindow.dismiss();
							WindowsUtil.getInstance().goViewPlayer(VideoListActivity.this, list.get(position));
						}
					});
					VideoListAdapter adapter=new VideoListAdapter(VideoListActivity.this);
					mlist.setAdapter(adapter);
					popAdapter=adapter;
				}
				popAdapter.setData(list);
				popupWindow.showAsDropDown(v);
			}
			break;
		case R.id.btn_upload_cameralist:
			HashMap<String, String> param = new HashMap<String, String>();
			// Sends the native device list, as JSON, to the server; the reply comes back with flag
			// "uploadCamareInfo".
			param.put("jsonList", JSONObject.toJSONString(Global.JNM.DEV_INFOS));
			param=RequestUtil.parse(this, param);
			mq.request().setParams(param).setFlag("uploadCamareInfo").byPost("https://api.school.example/app/syncamera", VideoListActivity.this);
			break;

		default:
			break;
		}
	}

	
	
}
