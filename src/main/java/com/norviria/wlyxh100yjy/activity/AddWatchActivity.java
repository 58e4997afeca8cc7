/*
 * Binds a watch device to a baby. The user types or scans the IMEI and enters the watch SIM
 * number, and next() asks the server for that device's bind code. A non-empty code must be matched
 * by a six-digit password typed into a dialog; then dealResultBingcode posts the baby id, IMEI and
 * SIM. All server replies return to onAccessComplete, which dispatches on the flags "valid",
 * "bingcode" and "addWatchInfo". imei and sim are fields captured by next() and reused by the
 * later requests, so next() must run first.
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
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.JsonUtils;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.SedMessDialog;
import com.norviria.wlyxh100yjy.view.SetPwdDialog;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.RegisterVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;

public class AddWatchActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {


	private SetPwdDialog pwddialog;
	private RegisterVO vo;
	private MQuery mq;
	private String imei,name,sim;
	private AppStatVO appstatvo;
	private AlertDialog alertDialog;
	/**
	 * Baby the watch is bound to: the intent's "UsedVo2" extra, or else the one currently selected
	 * in Setting; its name and id fill name and babyid.
	 */
	private UsedVo2 usedVo2;
	private int babyid;
	boolean fromObjectList;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addwatch);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		usedVo2 = (UsedVo2) getIntent().getSerializableExtra("UsedVo2");
		
		if (usedVo2 ==null) {
			usedVo2 = Setting.getInstance(this).getUsedChooice2();
		}
		name = usedVo2.getName();
		babyid = usedVo2.getId();
	}

	@Override
	public void initView() {
		mq.id(R.id.bindingdeviceBtn).clicked(this);
		mq.id(R.id.search_device_btn).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text(R.string.title_bingdevice);
		mq.id(R.id.device_sim).clicked(this);
	}
	
	private void next() {
		// Stores both fields in the shared imei and sim used by later requests; both must be
		// non-empty before the request is sent.
		imei = mq.id(R.id.device_imei_edit).getText().toString();
		sim = mq.id(R.id.device_sim).getText().toString();
		
		if (TextUtils.isEmpty(imei)) {
			ToastUtil.showMessage(this, "填上设备串号吧!");
			return;
		}
		
		if (TextUtils.isEmpty(sim)) {
			ToastUtil.showMessage(this, "填上手表的sim号!");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		params = RequestUtil.parse(this, params);
		// The reply returns to onAccessComplete as "bingcode".
		mq.request()
				.setFlag("bingcode")
				.showDialog(false)
				.setParams(params)
				.byPost("http://api.example/app/getBindCode",this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.search_device_btn:
			Intent intent = new Intent(this, CaptureActivity.class);
			// The scan result returns as request 101.
			startActivityForResult(intent,101);
			break;
		case R.id.bindingdeviceBtn:
			next();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			if(resultCode == RESULT_OK){
        
				try {

					// Scanned JSON that has both device_version and device_imei yields only the
					// device_imei value; any other non-empty text goes into the IMEI field as it
					// is.
					String result = data.getExtras().getString("result");
					/**
					 * 识别IMEI
					 */
					if(TextUtils.isEmpty(result)){
						ToastUtil.showMessage(this, "无法识别内容");
					} else if(JsonUtils.checkHas("device_version", result) && JsonUtils.checkHas("device_imei", result)){
						mq.id(R.id.device_imei_edit).text(JsonUtils.getString("device_imei", result));
						
					} else {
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
	public void onAccessComplete(boolean ispublish, String result,
			VolleyError error, String flag) {
		// Reply to connectNet's check: on success the bind code is requested; otherwise online and
		// serverMsg are read from the reply's data object.
		if (flag.equals("valid")) {
			try {
				if (ResultUtil.getInstance().checkResult(result, this)) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("imei", imei);
					params = RequestUtil.parse(this, params);
					mq.request()
							.setFlag("bingcode")
							.showDialog(false)
							.setParams(params)
							.byPost("http://api.example/app/getBindCode",this);
					
				} else {
					JSONObject json1 = JSONObject.parseObject(result).getJSONObject("data");
					LogUtil.showlog("json1.toJSONString():" + json1.toJSONString());
					String online = json1.getString("online");
					final String Msg = json1.getString("serverMsg");
					LogUtil.showlog("online:" + online+"---Msg:"+Msg);
					
					//发送短信
					if (online.equals("false")) {
						final SedMessDialog messdialog = new SedMessDialog(this);
						messdialog.show(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Uri uri = Uri.parse("smsto:"+sim);
								Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
								intent.putExtra("sms_body",Msg);
								startActivity(intent);
								
								messdialog.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (flag.equals("bingcode")) {//调取bingcode
			getIntent().getStringExtra("add");
			if (ResultUtil.getInstance().checkResult(result, this)) {
				
				try {
					final String bingcode = JsonUtils.getJSONObject("data", result).getString("bindcode");
					String s = bingcode;
					 // A literal "null" string from the server counts as no bind code.
					 if (bingcode.equals("null")) {
						 s = "";
					 }
					// Only whether a code exists is logged, never the code itself.
					LogUtil.showlog("bingcode=" + (TextUtils.isEmpty(s) ? "" : "***"));
					if (!TextUtils.isEmpty(s)) {
						//要手动输入密码
						if(pwddialog != null)
							pwddialog.dismiss();
						pwddialog = new SetPwdDialog(this);
						String tip = getString(R.string.tip_setpwd, new String[]{name});
						pwddialog.show(tip, new View.OnClickListener() {
							public void onClick(View view) {
								
								String pwd = pwddialog.getPwd();
								// The entry must be exactly 6 characters and equal the server's
								// code; for example, with code 123456 the entry 123456 binds,
								// while 12345 is rejected for its length.
								if (pwd.length() != 6) {
									ToastUtil.showMessage(AddWatchActivity.this, "请输入正确的6位数密码!");
									return;
								}
								
								
								if(bingcode.equals(pwd)){
									dealResultBingcode("");
								} else{
									ToastUtil.showMessage(AddWatchActivity.this, "绑定密码错误，请重新输入");
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(pwddialog != null)
									pwddialog.dismiss();
							}

						});
					} else{
						//没有绑定密码，直接绑定
						dealResultBingcode("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}  else if(flag.equals("addWatchInfo")){
			// Binding is done, so any open password dialog is closed before the screen finishes.
			if (ResultUtil.getInstance().checkResult(result, this)) {
				if(pwddialog != null)
					pwddialog.dismiss();
				finish();
			}
		}
	}
	
	/**
	 * Sends the binding only when add is null or empty; both calls in the reply handler pass "".
	 */
	public void dealResultBingcode(String add){
		
		LogUtil.showlog("add="+add);
		if (add == null || TextUtils.isEmpty(add)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("babyid", babyid + "");//宝贝ID
			params.put("imei", imei);
			params.put("phone", sim);
			params = RequestUtil.parse(this, params);
			
			mq.request()
					.setFlag("addWatchInfo")
					.setParams(params)
					.byPost("http://api.example/baby/terminal", this);
		}
	}

	/**
	 * Sends the user's mobile with the IMEI, baby name and SIM under flag "valid"; imei and sim
	 * must already be set by next().
	 */
	public void connectNet() {
		HashMap<String, String> params = new HashMap<String, String>();
		String mobile = Setting.getInstance(this).getUser().getMobile();
		params.put("reg_mobile", mobile);
		params.put("reg_imei", imei);
		params.put("reg_name", name);
		params.put("reg_sim", sim);
		params = RequestUtil.parse(this, params);
		mq.request().setFlag("valid").showDialog(false)
				.setParams(params)
				.byPost("http://api.example/auth/valid", this);
	}

}
