/*
 * Runs the watch settings screen: each row or toggle either opens another screen, asks for
 * confirmation and then posts a request, or changes a stored local choice. At start a background
 * step reads a second stored choice; its id then drives a watch-info request, and the reply either
 * replaces the stored choice or sends the user to add a watch. Every network reply comes back
 * through onAccessComplete, keyed by the flag set on the request. The three toggles and the stored
 * UsedVO are kept in step: a rejected or cancelled change flips the toggle back before saving.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.service.BluetoothService;
import com.norviria.wlyxh100yjy.service.YjyDownLoadService;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AppVersionVO;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener ,UiThread.UIThreadEvent{
	/**
	 * Shared request and view helper; its request callbacks land in onAccessComplete and its
	 * background tasks in runInThread and runInUi.
	 */
	private MQuery mq;
	private ToggleButton toggleBT;
	private ToggleButton toggleStepBtn;
	private ToggleButton toggleDropBtn;
	/**
	 * Choice read once in initData; the toggles start from it, and the toggle handlers update and
	 * save this same object.
	 */
	private UsedVO vo ;
	/**
	 * Watch info parsed from the getbybyWatchInfo reply; a non-null result is saved as the current
	 * choice.
	 */
	private UsedVO chooiceVo;
	/**
	 * Read off the UI thread in runInThread; runInUi then uses its id, so that step must run
	 * first.
	 */
	private UsedVo2 chooiceVo2;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
	}

	/**
	 * mq and vo must be set here before initView runs, because initView uses both.
	 */
	@Override
	public void initData() {
		mq = new MQuery(this,true);
		vo = Setting.getInstance(this).getUsedChooice() ;
		mq.uithread().setFlag("init").start(this);
	}

	/**
	 * Routes every listed row and the three toggles to onClick, then sets each toggle from the
	 * stored flags in vo.
	 */
	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.setting_love_num).clicked(this);
		mq.id(R.id.setting_geofence).clicked(this);
		mq.id(R.id.setting_silence).clicked(this);
		mq.id(R.id.setting_collision).clicked(this);
		mq.id(R.id.setting_location).clicked(this);
		mq.id(R.id.setting_time).clicked(this);
		mq.id(R.id.setting_restore).clicked(this);
		mq.id(R.id.setting_object_manager).clicked(this);
		mq.id(R.id.setting_information).clicked(this);
		mq.id(R.id.setting_about_us).clicked(this);
		mq.id(R.id.setting_quit).clicked(this);
		mq.id(R.id.setting_update).clicked(this);
		mq.id(R.id.setting_step).clicked(this);
		mq.id(R.id.setting_bluetooth).clicked(this);
		mq.id(R.id.setting_drop).clicked(this);
		mq.id(R.id.setting_message).clicked(this);
		// The label gets the installed version name, giving a value like "版本检测(V1.2.0)" for
		// version name 1.2.0.
		mq.id(R.id.version_tv).text("版本检测(V" + AppUtil.getselfVersionName(this) + ")");
		toggleBT = (ToggleButton) findViewById(R.id.mTogBtn_bt);
		toggleStepBtn = (ToggleButton) findViewById(R.id.mTogBtn_step);
		toggleDropBtn = (ToggleButton) findViewById(R.id.mTogBtn_drop);
		toggleStepBtn.setOnClickListener(this);
		toggleDropBtn.setOnClickListener(this);
		toggleBT.setOnClickListener(this);
		toggleStepBtn.setChecked(vo.isFoot());
		toggleDropBtn.setChecked(vo.isFull());
		toggleBT.setChecked(vo.isBluetooth());
	}

	/**
	 * A ToggleButton has already flipped its checked state when this runs, so in the toggle cases
	 * isChecked() is the state the user asked for and each Cancel path flips it back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_love_num:
			WindowsUtil.getInstance().goSettingFamilyMobileActivity(this);
			break;
			case R.id.setting_geofence:
				WindowsUtil.getInstance().goGeofenceActivity(this);	
				break ;
			case R.id.setting_silence:
				WindowsUtil.getInstance().goSilenceTimeActivity(this);	
				break ;
			case R.id.setting_collision:
				startActivity(new Intent(this, CollisionTestActivity.class));	
				break ;
			case R.id.setting_location:
				startActivity(new Intent(this, LocSettingActivity.class));	
				break ;
		case R.id.setting_time:
			DialogUtil.createDialog(this, "时间校准", "是否要时间校准?", "取消",
					"确定", setTimeListener, null).show();
			break;
		case R.id.setting_restore:
			DialogUtil.createDialog(this, "恢复出厂设置", "是否要对手表恢复出厂设置?", "取消",
					"确定", restoreListener, null).show();
			break;
			// Bluetooth loss alarm: below API 19 it refuses the change and shows a notice instead
			// of a confirmation.
			case R.id.mTogBtn_bt:
				if (Build.VERSION.SDK_INT < 19) {
					DialogUtil.showOKDialog(this, "蓝牙防丢", "你的手机系统版本较低，不支持此功能！", null);
					// Undoes the flip the click already made, so the toggle again matches vo.
					toggleBT.setChecked(toggleBT.isChecked() == true ? false : true);
					break;
				}
				// The message follows the new state: checked means the user is turning the alarm
				// on.
				final AlertDialog.Builder bt = new AlertDialog.Builder(this)
						.setTitle("蓝牙防丢");

				if(toggleBT.isChecked())bt.setMessage("是否要开启蓝牙防丢？");
				else bt.setMessage("是否要关闭蓝牙防丢？");
				bt.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toggleBT.setChecked(!toggleBT.isChecked());
							}
						})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// getDefaultAdapter returns null on devices without
										// Bluetooth; in that case only a toast is shown and vo is
										// left unchanged.
										BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
										   // Device does not support Bluetooth   
										   if(mBluetoothAdapter==null){  
										      Toast.makeText(SettingActivity.this, "设备不支持蓝牙", Toast.LENGTH_LONG).show();  
										   }else{  
										    // If Bluetooth is off the user is asked to enable it,
										    // but the scan start or stop and the save below still
										    // run at once, without waiting for the result.
										    if (!mBluetoothAdapter.isEnabled()) {  
										        Intent enableBtIntent = new Intent(  
										                BluetoothAdapter.ACTION_REQUEST_ENABLE);  
									            startActivityForResult(enableBtIntent, 0);  
										    }  
										   
										   if(toggleBT.isChecked()){
											   BluetoothService.startScan(SettingActivity.this,"star");
											   vo.setBluetooth(true);
										   }else{
											   BluetoothService.startScan(SettingActivity.this,"stop");
											   vo.setBluetooth(false);
										   }
										   // Unlike the step and drop toggles, this change is
										   // saved locally with no server call.
										   Setting.getInstance(SettingActivity.this).setUsedChooice(vo);
										   System.out.println("确定---------------------");
										   LogUtil.showlog("bluetooth alarm run");
										  }
									}
								}).setCancelable(false).create().show();
				break;
			// Step-count toggle: only after confirmation is the new state sent to the server; vo
			// is updated in onAccessComplete under flag setFoot.
			case R.id.mTogBtn_step:
				final AlertDialog.Builder s = new AlertDialog.Builder(this)
						.setTitle("记步开关");

				if(toggleStepBtn.isChecked())s.setMessage("是否要开启记步开关？");
				else s.setMessage("是否要关闭记步开关？");
				s.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toggleStepBtn.setChecked(!toggleStepBtn.isChecked());
							}
						})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										HashMap<String, String> map = new HashMap<>();
										map.put("imei", Setting.getInstance(SettingActivity.this).getUsedChooice().getImei());
										// Sends the toggle state as the text "true" or "false".
										map.put("open", String.valueOf(toggleStepBtn.isChecked()));
										map = RequestUtil.parse(SettingActivity.this, map);
										mq.request().setFlag("setFoot").showDialog("保存中...", true).setParams(map).byPost("http://api.watchvendor.example/app/setFoot", SettingActivity.this);
									}
								}).setCancelable(false).create().show();
				break;
			// Strap-off detection toggle, handled like the step toggle but with flag setDrop.
			case R.id.mTogBtn_drop:
				final AlertDialog.Builder dp = new AlertDialog.Builder(this)
						.setTitle("表带脱落检测");

				if(toggleDropBtn.isChecked())dp.setMessage("是否要开启表带脱落检测？");
				else dp.setMessage("是否要关闭表带脱落检测？");
				dp.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toggleDropBtn.setChecked(!toggleDropBtn.isChecked());
							}
						})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										HashMap<String, String> map = new HashMap<>();
										map.put("imei", Setting.getInstance(SettingActivity.this).getUsedChooice().getImei());
										map.put("open", String.valueOf(toggleDropBtn.isChecked()));
										map = RequestUtil.parse(SettingActivity.this, map);
										mq.request().setFlag("setDrop").showDialog("保存中...", true).setParams(map).byPost("http://api.watchvendor.example/app/setDrop", SettingActivity.this);
									}
								}).setCancelable(false).create().show();
				break;
			case R.id.setting_object_manager:
				
				WindowsUtil.getInstance().goObjectListActivity(this);
				
				break ;
			case R.id.setting_message:
				startActivity(new Intent(this, MessSetActivity.class));
				break ;
		case R.id.setting_information:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
			case R.id.setting_about_us:
				WindowsUtil.getInstance().goWebViewActivity(this, "", "http://www.watchvendor.example/down.html", false) ;
				break ;
			case R.id.setting_update:

				HashMap<String ,String> param = new HashMap<String ,String>() ;
				// The version check sends only the common fields RequestUtil.parse adds to the
				// empty map.
				param = RequestUtil.parse(this, param);
				
				this.mq.request().setFlag("update").showDialog("检测中...", true).setParams(param).byPost("http://api.watchvendor.example/app/validVersion", this);
				
				break ;
			case R.id.setting_quit:
				DialogUtil.createDialog(this, "退出登入", "是否要退出登入?", "取消" ,"确定", quitListener, null).show() ;
				
				break ;
		case R.id.title_text:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Handles replies by flag; the update, setFoot, setDrop and getbybyWatchInfo branches act on
	 * the result, while setTime and reset only pass it to checkResult.
	 */
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("update")) {
			// Success parses the data field into AppVersionVO and saves it, even when no update is
			// needed.
			if (ResultUtil.getInstance().checkResult(object, this, true)) {
				
				final AppVersionVO lastversion = JSONObject.parseObject(JSONObject.parseObject(object).getString("data"),
						AppVersionVO.class);
				Setting.getInstance(this).setLastVersion(lastversion);
				int locVersionCode = AppUtil.getselfVersionCode(this);
				// An update is offered only when the server number is higher: server 15 against
				// local 14 shows a dialog, while 14 against 14 shows nothing. When isMust is true
				// the only button starts the download; otherwise the user can cancel.
				if (lastversion.getVersionNumber() > locVersionCode) {
					// 需要更新
					if(lastversion.getIsMust() != null && lastversion.getIsMust() == true) {
						DialogUtil.showOKDialog(this, "必须更新版本才能使用!", "更新说明:\n" + lastversion.getRemark(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								updateApp(lastversion);
							}
						}) ;
					}else {
						DialogUtil.createDialog(this, "更新到最新版本?", "更新说明:\n" + lastversion.getRemark(), "取消", "立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateApp(lastversion);
							}
						}, null).show();	
					}
				}
			} else {
				// On failure checkResult is called again through the two-argument overload.
				ResultUtil.getInstance().checkResult(object, this);
			}
		}else if (flag.equals("setTime")) {
			ResultUtil.getInstance().checkResult(object, this) ;
		} else if(flag.equals("reset")) {
			ResultUtil.getInstance().checkResult(object, this) ;
		} else if (flag.equals("setDrop")) {
			// On success vo takes the new state; on failure the toggle is flipped back and vo
			// copies it, and either way vo is saved.
			if (ResultUtil.getInstance().checkResult(object, this)) {
				try {
					vo.setFull(toggleDropBtn.isChecked());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				// Undoes the user's change so the toggle again shows the state the server still
				// holds.
				toggleDropBtn.setChecked(!toggleDropBtn.isChecked());
				vo.setFull(toggleDropBtn.isChecked());
			}
			Setting.getInstance(this).setUsedChooice(vo);
		} else if (flag.equals("setFoot")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				try {
					vo.setFoot(toggleStepBtn.isChecked());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toggleStepBtn.setChecked(!toggleStepBtn.isChecked());
				vo.setFoot(toggleStepBtn.isChecked());
			}
			Setting.getInstance(this).setUsedChooice(vo);
		}else if(flag.equals("getbybyWatchInfo")){
			// A success reply with null data, or a failure reply with a non-empty body, sends the
			// user to add a watch; an empty failure reply does nothing.
			if (ResultUtil.getInstance().checkResult(object, getActivity())) {
				 chooiceVo = JSONObject.parseObject(JSONObject.parseObject(object).getString("data"),
							UsedVO.class);
				// A non-null result replaces the stored choice, but vo and the toggles keep the
				// values read in initData.
				if(chooiceVo==null){						
					LogUtil.showlog("chooiceVo==null");
					bindWatch();
				}else{						
					LogUtil.showlog("chooiceVo!=null");	
					
					LogUtil.showlog("genfenceactivity="+chooiceVo.getImei());
					
					Setting.getInstance(this).setUsedChooice(chooiceVo);
				}
			}else{
				if(!TextUtils.isEmpty(object)){
					bindWatch();
				}
			}
		}
	}

	/**
	 * A blank update URI shows an error toast instead of downloading; otherwise the download goes
	 * to a new file under Global.APPPATH.
	 */
	private void updateApp(final AppVersionVO lastversion) {
		String url = lastversion.getUpdateUri();
		// The name joins versionCode and the current millisecond time, so code 12 at time 5000
		// gives /XH100_12_5000.apk, and repeat downloads get distinct names.
		String filapath = Global.APPPATH + "/XH100_" + lastversion.getVersionCode() + "_" + System.currentTimeMillis() + ".apk" ; 
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showMessage(this, "url错误!");
		} else {			
			YjyDownLoadService.startDown(this, url, filapath);
		}
	}

	/**
	 * Confirmed time calibration posts with flag setTime; the reply is only checked.
	 */
	DialogInterface.OnClickListener setTimeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestNet("http://api.watchvendor.example/app/setTime", "setTime");
		}
	};

	/**
	 * Confirmed factory reset posts with flag reset; the reply is only checked.
	 */
	DialogInterface.OnClickListener restoreListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestNet("http://api.watchvendor.example/app/reset", "reset");
		}
	};

	/**
	 * Logging out records a logout event, then saves the login with auto-login off, an empty
	 * password and the exit flag set, then calls destroyUser.
	 */
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MobclickAgent.onEvent(SettingActivity.this,"logout");
			LoginVO data = Setting.getInstance(SettingActivity.this).getLogin();
			data.setAutologin(false);
			data.setPassword("");
			data.setIsexit(true);
			Setting.getInstance(SettingActivity.this).setLogin(data);
			WindowsUtil.getInstance().destroyUser(SettingActivity.this);
		}
	};

	/**
	 * Shared by the time and reset actions: sends the current watch IMEI as set_imei with no
	 * progress dialog, and the reply comes back under the given flag.
	 */
	public void requestNet(String Url, final String flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the stored choice fresh at call time, so it uses the latest IMEI saved by the
		// getbybyWatchInfo reply.
		params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
		params = RequestUtil.parse(this, params);
		mq.request().setFlag(flag).showDialog(false).setParams(params)
				.byPost(Url, SettingActivity.this);
	}

	/**
	 * When this key arrives the process is ended at once, so the super call after it is reached
	 * only for other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // 3 is the HOME key
		 if (3 == keyCode) {
	            android.os.Process.killProcess(android.os.Process.myPid());
	        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Reads the second stored choice off the UI thread and returns null, so runInUi reads the
	 * field instead of its result.
	 */
	@Override
	public Object runInThread(String flag, Object params, UiThread.Publisher publisher) {

		if(flag.equals("init")){
		chooiceVo2 = Setting.getInstance(this).getUsedChooice2();
		}
		return null;
	}

	/**
	 * After the background read, asks the server for watch info for that choice; the reply is
	 * handled under flag getbybyWatchInfo.
	 */
	@Override
	public void runInUi(String flag, Object result, boolean ispublish,
			float precent) {

		if(flag.equals("init")){			
			HashMap<String, String> map = new HashMap<>() ;
			// Concatenating with "" turns the id into text, so a missing id is sent as the text
			// "null".
			map.put("babyid", chooiceVo2.getId()+"") ;
			map = RequestUtil.parse(getActivity(), map);
			mq.request().setFlag("getbybyWatchInfo").setParams(map).byPost("http://api.watchvendor.example/terminal/main",this);
			}
			
	}
	/**
	 * The dialog's only button opens the add-watch screen and closes this one.
	 */
	private void bindWatch(){
			DialogUtil.showOKDialog(getActivity(), "提示", "请先给孩子添加手表信息", new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					startActivity(new Intent(getActivity(), AddWatchActivity.class));
					finish();
				}
			});
	}
}
