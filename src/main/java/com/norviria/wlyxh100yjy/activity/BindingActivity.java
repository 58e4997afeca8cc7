/*
 * Links a watch to the account from its serial (IMEI), a name and the watch's SIM number; the
 * serial can also be filled in by scanning a code. Submitting posts the three values under the
 * "valid" flag. A passing check requests a bind code under the "bingcode" flag, and
 * `onAccessComplete` routes both replies. If the code is non-empty, the user must type a matching
 * 6-digit password before `dealResultBingcode` runs. The "add" intent extra picks the mode: when
 * it is empty the flow goes on to registration, and when it is "add" it only adds a device. A
 * delayed background task loads the app state so a one-time guide can be shown.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.JsonUtils;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.view.SedMessDialog;
import com.norviria.wlyxh100yjy.view.SetPwdDialog;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.RegisterVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;

public class BindingActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener,UiThread.UIThreadEvent{
	private MQuery mq;
	/**
	 * The `imei`, `name` and `sim` fields are captured by `next()` and read again by the later
	 * callbacks (bind-code request, SMS, `dealResultBingcode`), so they always hold the last
	 * submitted values.
	 */
	private String imei;
	private String name;
	private String sim;
	/**
	 * Built in `next()` and handed to the registration screen when no "add" extra is present.
	 */
	private RegisterVO vo;
	/**
	 * Replaced each time a non-empty bind code arrives; any earlier instance is dismissed first.
	 */
	private SetPwdDialog pwddialog;
	private AlertDialog alertDialog;
	/**
	 * Filled by `runInThread` under the "guide" flag and then read and updated by `runInUi`.
	 */
	private AppStatVO appstatvo;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.binding_device);	
	}

	@Override
	public void initData() {
		mq=new MQuery(this,true);
	}

	@Override
	public void initView() {
		
			mq.id(R.id.bindingdeviceBtn).clicked(this);
			mq.id(R.id.search_device_btn).clicked(this);
			mq.id(R.id.title_text).clicked(this);
			mq.id(R.id.title_text).text(R.string.title_bingdevice);
			mq.id(R.id.device_sim).clicked(this);
			// In add mode the button gets a completion label; the same extra later decides
			// `reg_mobile` and the final step.
			if(!TextUtils.isEmpty(this.getIntent().getStringExtra("add"))){
				mq.id(R.id.bindingdeviceBtn).text("完成");
				
			}
			
			// After 1000 ms the "guide" flag runs `runInThread` (loads `appstatvo`), then
			// `runInUi` (shows the guide if needed).
			mq.uithread().setRunDelay(1000).setFlag("guide").start(this);
	}
	/**
	 * Checks imei, then name, then sim, and toasts only the first empty one. The text is not
	 * trimmed, so a value of only spaces passes. Only when all three are non-empty is `vo` built
	 * and the request sent.
	 */
	private void next(){
		
		 imei=mq.id(R.id.device_imei_edit).getText().toString();
		 name=mq.id(R.id.device_name_edit).getText().toString();
		 sim=mq.id(R.id.device_sim).getText().toString();
		if(TextUtils.isEmpty(imei)){
			ToastUtil.showMessage(BindingActivity.this, "填上设备串号吧!");
		}else if(TextUtils.isEmpty(name)){
			ToastUtil.showMessage(BindingActivity.this, "给设备起个名字吧!");
		}else if(TextUtils.isEmpty(sim)){
			ToastUtil.showMessage(BindingActivity.this, "填上手表的sim号!");
		}else{
			vo=new RegisterVO();
			vo.setDeviceImei(imei);
			vo.setDeviceName(name);
			vo.setSim(sim);
			connectNet();
			
		}
		
		
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_device_btn:
			// Request code 101 is the one `onActivityResult` handles.
			Intent ScanningIntent = new Intent(BindingActivity.this, CaptureActivity.class);
			startActivityForResult(ScanningIntent, 101);
			break;
		case R.id.bindingdeviceBtn:
			next();
			break;
		// The title works as a back button; it is the last case, so it needs no break.
		case R.id.title_text:
			finish();
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 101:
			if (resultCode == RESULT_OK) {
				// Any exception while reading the scan result, such as missing extras, is caught
				// and only printed.
				try {
					Bundle bundle = data.getExtras();
					String result =bundle.getString("result");
					if(TextUtils.isEmpty(result)){
						ToastUtil.showMessage(BindingActivity.this, "无法识别内容");
						return;
					}
					// A JSON result carrying both `device_version` and `device_imei` fills in only
					// the serial, e.g. {"device_version":"v","device_imei":"123"} fills 123; any
					// other text is copied as is.
					if(JsonUtils.checkHas("device_version", result)&&JsonUtils.checkHas("device_imei", result)){
						mq.id(R.id.device_imei_edit).text(JsonUtils.getString("device_imei", result));
					}else{
						mq.id(R.id.device_imei_edit).text(result);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if(flag.equals("valid")){
			try {
				// If the check passes, the bind code is requested. Otherwise the reply's data
				// object gives `online` and `serverMsg`, and an offline watch gets an offer to
				// text that message to it.
				if(ResultUtil.getInstance().checkResult(object, this)){
					//请求绑定码
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("imei", imei);
					// The map returned by `RequestUtil.parse` replaces `params`, so the request
					// uses its result.
					params=RequestUtil.parse(BindingActivity.this, params);
					mq.request().setFlag("bingcode").showDialog(false).setParams(params).byPost("http://api.example/app/getBindCode",this);
				}else{
					JSONObject json1=JSONObject.parseObject(object).getJSONObject("data");
					LogUtil.showlog("json1.toJSONString():"+json1.toJSONString());
					final String online=json1.getString("online");
					final String Msg=json1.getString("serverMsg");
					LogUtil.showlog("online:"+online+"---Msg:"+Msg);
					if(online.equals("false")){//未联网
						final SedMessDialog messdialog=new SedMessDialog(BindingActivity.this);
						messdialog.show(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Opens an SMS composer addressed to the entered SIM number with
								// the server message as the body; the user still sends it.
								Uri uri = Uri.parse( "smsto:"+sim);
						        Intent intent = new Intent(Intent.ACTION_SENDTO, uri );
						        intent.putExtra("sms_body", Msg );
						        startActivity(intent);
						        messdialog.dismiss();
						        
							}
						});
					}

				}
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag.equals("bingcode")){
			// The "add" extra is read again here and captured for the password dialog's callback.
			final String add=getIntent().getStringExtra("add");
			if(ResultUtil.getInstance().checkResult(object, BindingActivity.this)){
				try {
					String bingcode=JsonUtils.getJSONObject("data", object).getString("bindcode");
					LogUtil.showlog("run!!!!!!!!!!!!!!!!!!!!!1");
					// A non-empty code needs the password dialog; an empty one goes straight to
					// `dealResultBingcode`.
					if(!TextUtils.isEmpty(bingcode)){
						//有密码
						if(pwddialog!=null){
							pwddialog.dismiss();
						}
						pwddialog = new SetPwdDialog(BindingActivity.this);
						String tip = getString(R.string.tip_setpwd,new Object[] { name });
						pwddialog.show(tip,new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								String pwd = pwddialog.getPwd();
								// Length is checked first, so any entry other than 6 characters
								// toasts without comparing. A wrong 6-character entry also toasts
								// and leaves the dialog open.
								if (pwd.length() != 6) {
										ToastUtil.showMessage(BindingActivity.this, "请输入正确的6位数密码!");
									return;
								}else if(bingcode.equals(pwd)){
									pwddialog.dismiss();
									dealResultBingcode(add);
								}else{
									ToastUtil.showMessage(BindingActivity.this, "绑定密码错误，请重新输入");
									return ;
								}	
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if (pwddialog != null) {
									pwddialog.dismiss();
								}
							}
						});
					}else{
						//无需密码
						dealResultBingcode(add);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * A null or empty `add` opens registration with `vo` and closes this screen. "add" builds a
	 * `UsedVO` from the entered values, passes it to `postDataUpdate` and closes. Any other value
	 * does nothing.
	 */
	public void dealResultBingcode(String add){
		LogUtil.showlog("add="+add);
		if(add==null||TextUtils.isEmpty(add)){
			WindowsUtil.getInstance().goRegisterActivity(BindingActivity.this, vo);
			finish();
			
		}else if(add.equals("add")){
			//只新增一个手表
			UsedVO usedVo=new UsedVO();
			usedVo.setImei(imei);
			usedVo.setName(name);
			usedVo.setMobile(sim);
			postDataUpdate(usedVo);
			finish();
		}
	}

	/**
	 * `reg_mobile` is sent empty for a new registration and as the logged-in user's mobile in add
	 * mode; the mobile is read in both cases.
	 */
	public void connectNet() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		String mobile=Setting.getInstance(BindingActivity.this).getUser().getMobile();
		if(TextUtils.isEmpty(this.getIntent().getStringExtra("add"))){
			params.put("reg_mobile", "");
		}else{
			params.put("reg_mobile", mobile);
		}
		params.put("reg_imei", imei);
		params.put("reg_name", name);
		params.put("reg_sim", sim);
		params=RequestUtil.parse(BindingActivity.this, params);
		mq.request().setFlag("valid").showDialog(false).setParams(params).byPost("http://api.example/auth/valid",this);
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if(flag.equals("guide")){
			// The guide appears only until it is finished once, because finishing sets and saves
			// the read flag.
			if(!appstatvo.isHasReadBindDevice()){
				LogUtil.showlog("显示介绍页面");
				
				int[] ids = {R.id.search_device_btn};

				String[] contents={"点击扫描盒子上的条码自动获取串号"};
				
				GuideView3 guiview=new GuideView3(BindingActivity.this);
				guiview.showInActivity(BindingActivity.this, ids, contents, new GuideView3.GuideEvent() {
					
					@Override
					public void onGuideFinish(View view) {
						LogUtil.showlog("view:"+view);
						// Hides the guide view and saves the flag so later visits skip it.
						view.setVisibility(View.GONE);
						appstatvo.setHasReadBindDevice(true);
						Setting.getInstance(BindingActivity.this).setAppStat(appstatvo);
					}
				});
	
			}
		}
		
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("guide")){
			// Loaded off the UI thread and kept in the field; null is returned because `runInUi`
			// reads the field instead.
			appstatvo=Setting.getInstance(BindingActivity.this).getAppStat();
		}
		return null;
	}
	

}
