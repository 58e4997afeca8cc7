/*
 * Lists the cameras available to the signed-in user and opens the player for the one tapped. A
 * background "init" task starts the native camera library and logs in to the video server, and the
 * library's events then arrive in onDataUpdate. When the device-list event comes in, post() asks
 * the app server for the camera configuration, and onAccessComplete stores the parsed DeviceInfo
 * list that both the gallery and the drop-down popup read. Users whose mobile number appears in
 * the manager account array also get a button that uploads Global.JNM.DEV_INFOS.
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
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class VideoListBabyActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener {
	private JNMControl jnmControl;
	private MQuery mq;
	private Dialog dialog;

	private String ipAdress = "dvr-server.example";
	private int server_port = 6902;

	private String usernaeme = "camera_user";
	private String password = "PASSWORD_PLACEHOLDER";

	private VideosAdapter adapter;
	private List<DeviceInfo> list;
	private PopupWindow popupWindow;
	private VideoListAdapter popAdapter;
	/**
	 * Set during the background "init" task and read afterwards by runInUi to decide whether the
	 * upload button is shown.
	 */
	private boolean isManager = false;
	private UserVO userVo;

	@Override
	public void initData() {
		jnmControl = JNMControl.getInstance(this);
		adapter = new VideosAdapter(this);
	}

	@Override
	public void initView() {
		// This dialog cannot be cancelled, and only the login-failure and list-complete events in
		// onDataUpdate dismiss it; mq is built in createActivity, so createActivity must run
		// before this.
		dialog = ProgressDialog.show(this, null, "加载中...", true, false, null);
		mq.uithread().setFlag("init").setCallBackDelay(500).start(this);
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 13) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		} else {
			setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		}
		setContentView(R.layout.activity_videocontrol);
		mq = new MQuery(this);
	}

	@Override
	public void onBackPressed() {
		// Logs out before releasing the native library, which is the reverse of the
		// init-then-login order in runInThread; the img_back button also comes here.
		JNMLib_JNI.NML_N_Logout(); // 退出登录
		JNMLib_JNI.NML_UnInit(); // 反初始化库
		super.onBackPressed();
	}

	@Override
	public Object runInThread(String taskId, Object params,
			UiThread.Publisher baseActivityPublisher) {
		if (taskId.equals("init")) {
			userVo = Setting.getInstance(this).getUser();
			CharSequence[] account = getResources().getStringArray(
					R.array.account_of_manage_camera);
			// Every entry is compared without breaking early, so any match sets the flag and no
			// match leaves it false.
			for (int i = 0; i < account.length; i++) {
				if (userVo.getMobile().equals(account[i])) {
					isManager = true;
				}
			}
			// The library is initialized before the login that uses it; the login call's result is
			// not checked here, and a failure reaches the user only through event 2 in
			// onDataUpdate.
			JNMLib_JNI.NML_Init(128, 3);
			jnmControl.userTextPswLogin(ipAdress, server_port, usernaeme,
					password, false);
		}
		return null;
	}

	@Override
	public void runInUi(String taskId, Object params, boolean ispublish,
			float progress) {
		if (taskId.equals("init")) {
			mq.id(R.id.img_back).clicked(this);
			mq.id(R.id.gallery).adapter(adapter);
			mq.id(R.id.gallery).itemClicked(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					// The list field is filled by the server reply, so a tap before it arrives, or
					// after an empty reply, only shows a toast.
					if (list == null || list.size() == 0) {
						ToastUtil.showMessage(VideoListBabyActivity.this,
								"请获取数据后重试!");
					} else {
						WindowsUtil.getInstance().goViewPlayer(
								VideoListBabyActivity.this, list.get(index));
					}
				}
			});
			mq.id(R.id.btn_list).clicked(this);
			if (isManager) {
				mq.id(R.id.btn_upload_cameralist).visibility(View.VISIBLE);
				mq.id(R.id.btn_upload_cameralist).clicked(this);
			}
		}
	}

	public void post() {
		HashMap<String, String> params = new HashMap<String, String>();
		// RequestUtil.parse returns the map to send, so its result replaces params; the
		// "getCamareList" flag routes the reply to onAccessComplete.
		params = RequestUtil.parse(VideoListBabyActivity.this, params);
		mq.request().setParams(params).setFlag("getCamareList")
				.byPost("http://api.app.example/user/cameraconfig", this);
	}

	@Override
	public void onAccessComplete(boolean isSuccess, String result,
			VolleyError error, String flag) {
		if (flag.equals("uploadCamareInfo")) {
			if (ResultUtil.getInstance().checkResult(result,
					VideoListBabyActivity.this)) {

			}
		} else if (flag.equals("getCamareList")) {
			if (ResultUtil.getInstance().checkResult(result,
					VideoListBabyActivity.this)) {
				try {
					// The list field is replaced even when the reply is empty, but the adapter is
					// updated only for a non-empty list, so the gallery keeps its previous
					// entries. A parse error is printed and swallowed, which leaves both
					// unchanged.
					list = JSONObject.parseArray(
							JSONObject.parseObject(result).getString("data"),
							DeviceInfo.class);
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
	public boolean onDataUpdate(Object object) {
		// Every update is logged, and objects that are not JNMDataVo skip the switch; all of them
		// go on to the base class, whose result is returned.
		LogUtil.showlog("data:" + JSONObject.toJSONString(object));
		if (object instanceof JNMDataVo) {
			JNMDataVo datavo = (JNMDataVo) object;
			switch (datavo.getEventType()) {
			case 1:
				// 获取设备列表
				JNMLib_JNI.NML_N_GetDevList(Global.JNM.DEVICELIST_PASTH);
				break;
			case 2:
				ToastUtil.showMessage(this, "登录失败!");
				dialog.dismiss();
				break;
			case 301:
				LogUtil.showlog("列表获取完成!");
				LogUtil.showlog("json:"
						+ JSONObject.toJSONString(Global.JNM.DEV_INFOS));
				// The server camera list is requested only after event 301.
				post();
				dialog.dismiss();
				break;
			case 201:
				/* 设备报警 */
				LogUtil.showlog("报警");
				break;
			}
		}
		return super.onDataUpdate(object);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_list:
			if (list == null || list.size() == 0) {
				ToastUtil.showMessage(this, "列表为空！");
				return;
			}
			// The popup, its list view and its adapter are built once and reused, and the item
			// listener reads the list field at tap time. setData below refreshes the adapter on
			// every show, so a newer server list appears.
			if (popupWindow == null) {

				popupWindow = PopUtil.getVideoListPop(this);
				ListView listView = (ListView) popupWindow.getContentView()
						.findViewById(R.id.listview);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupWindow.dismiss();
						WindowsUtil.getInstance().goViewPlayer(
								VideoListBabyActivity.this, list.get(position));
					}
				});
				VideoListAdapter adapterlist = new VideoListAdapter(this);
				listView.setAdapter(adapterlist);
				popAdapter = adapterlist;
			}
			popAdapter.setData(list);
			popupWindow.showAsDropDown(v);
			break;
		case R.id.btn_upload_cameralist:
			HashMap<String, String> param = new HashMap<String, String>();
			// The reply returns under the "uploadCamareInfo" flag.
			param.put("jsonList",
					JSONObject.toJSONString(Global.JNM.DEV_INFOS));
			param = RequestUtil.parse(VideoListBabyActivity.this, param);
			mq.request().setParams(param).setFlag("uploadCamareInfo")
					.byPost("http://api.app.example/app/syncamera", this);
			break;
		default:
			break;
		}
	}
}
