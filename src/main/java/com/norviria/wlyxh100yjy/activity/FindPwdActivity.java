/*
 * Resets a forgotten password by mobile number. The send button asks the server for a code; a
 * 60-second countdown on the main-thread Handler then disables the button, while an SMS receiver
 * fills the code field from the incoming message. The reset button checks the number and that both
 * passwords match, then posts them with the code; on success destroyUser is called. The reply
 * flags "post_valid_code" and "reset" route each response in onAccessComplete.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.receiver.SMSBroadcastReceiver;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener{

	// 注册，找回密码 的广播
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private MQuery mq;
	private String mobile;
	private Handler handler = new Handler();
	/**
	 * Seconds left on the send button; it is static, so it is shared across instances and reset to
	 * 60 before each countdown starts.
	 */
	private static int count = 60; 
	/**
	 * Reposts itself every 1000 ms: while count is above zero it shows the remaining seconds and
	 * decrements, and at zero it re-enables the button and restores its label.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (count > 0) {
				mq.id(R.id.btn_send).enabled(false);
				mq.id(R.id.btn_send).text(getResources().getString(R.string.binding_sendvalid_text)+"("+count+")");
				mq.id(R.id.btn_send).textColor(getResources().getColor(R.color.reg_remarkcolor));
				count --;
				handler.postDelayed(this, 1000);
			} else {
				mq.id(R.id.btn_send).enabled(true);
				mq.id(R.id.btn_send).text(getResources().getString(R.string.binding_sendvalid_text));
				mq.id(R.id.btn_send).textColor(getResources().getColor(R.color.white));
				handler.removeCallbacks(runnable);
			}
		}
	};

	@Override
	public void createActivity(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.activity_findpwd);
	}

	@Override
	public void initData() {
		
		mq = new MQuery(this);
	}

	@Override
	public void initView() {
		
		// Prefills the phone field with the stored login account.
		mobile = Setting.getInstance(this).getLogin().getAccount();
		
		mq.id(R.id.edt_phone).text(mobile);
		
		mq.id(R.id.btn_send).background(R.drawable.reg_btn_draw);
		
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.btn_send).clicked(this);
		mq.id(R.id.btn_reset).clicked(this);
		
		mq.id(R.id.title_text).text(R.string.title_findpwd);
		
		mq.id(R.id.edt_phone).textChanged(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Exactly 11 characters turns the text black as a length hint; the send button's
				// background follows isMobileNumber separately.
				if (s.length()==11) {
					mq.id(R.id.edt_phone).textColor(Color.BLACK);
				} else {
					mq.id(R.id.edt_phone).textColor(Color.GRAY);
				}
				
				if (StringUtil.isMobileNumber(s.toString())) {
					mq.id(R.id.btn_send).background(R.drawable.reg_btn_draw);
				} else {
					mq.id(R.id.btn_send).background(R.drawable.reg_btn);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		LogUtil.showlog(""+v.getId());
		switch(v.getId()) {
			case R.id.btn_send:
				mobile = mq.id(R.id.edt_phone).getText();
				// Both checks show the same tip, and break leaves the switch without sending
				// anything.
				if (TextUtils.isEmpty(mobile)) {
					ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
					break;
				}
				if (!StringUtil.isMobileNumber(mobile)) {
					ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
					break;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("reg_mobile", "" + mobile);
				params.put("valid_type", "P");
				params = RequestUtil.parse(this, params);
				mq.request().setFlag("post_valid_code").showDialog(false)
						.setParams(params)
						.byPost("http://api.example/auth/submitRegmobile", this);
			break;
			case R.id.btn_reset:
				mobile = mq.id(R.id.edt_phone).getText();
				if (!StringUtil.isMobileNumber(mobile)) {
					ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
					break;
				}
				
				String pwd1 = mq.id(R.id.edt_pwd1).getText();
				String pwd2 = mq.id(R.id.edt_pwd2).getText();
				if (StringUtil.isEmpty(pwd1)||StringUtil.isEmpty(pwd2)) {
					ToastUtil.showMessage(this, R.string.tip_noinputpwd);
					break;
				}
				if (!pwd1.equals(pwd2)) {
					ToastUtil.showMessage(this, R.string.tip_2pwdnoequ);
					break;
				}
				HashMap<String,String> resetParams = new HashMap<String, String>();
				resetParams.put("set_valid_number", mq.id(R.id.edt_captcha).getText());
				resetParams.put("set_pswd1",pwd1);
				resetParams.put("set_pswd2",pwd2);
				// parse runs before secretkey and mobile are added, so those two go out exactly as
				// they are set here.
				resetParams = RequestUtil.parse(this, resetParams);
				resetParams.put("secretkey", "null");
				resetParams.put("mobile", mobile);
				mq.request().setFlag("reset").showDialog(false).setParams(resetParams).byPost("http://api.example/auth/setPswd", this);
			break;
			case R.id.title_text:
				this.finish();
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,
			String flag) {
		if (flag.equals("post_valid_code")) {
			if (ResultUtil.getInstance().checkResult(object,this)) {
				try {
					JSONObject json1 = JSONObject.parseObject(object);
					json1 = json1.getJSONObject("data");
					// A reply without a data object counts as sent: SMS listening starts and the
					// countdown restarts from 60.
					if (json1==null) {
						this.setShortMessage();
						count = 60;
						handler.postDelayed(runnable, 0);
					} else {
						String result = json1.getString("success");
						int number = json1.getIntValue("number");
						
						LogUtil.showlog("result:"+result+"--number:"+number);
						
						// When success is "false", the server's number is put straight into the
						// code field and no countdown starts.
						if (result.equals("false")) {
							
							mq.id(R.id.edt_captcha).text(String.valueOf(number));
							
						} else {
							this.setShortMessage();
							//启动倒计时
							count = 60;
							handler.postDelayed(runnable, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else if (flag.equals("reset")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				WindowsUtil.getInstance().destroyUser(this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so that runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
	}
	
	
	// 设置短信接收
		public void setShortMessage() {
			// Registers at most once; later code requests reuse the same receiver.
			if (mSMSBroadcastReceiver != null) {
				return;// 已在接收
			}
			mSMSBroadcastReceiver = new SMSBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(ACTION);
				// The highest priority places this receiver ahead of lower-priority receivers for
				// the ordered SMS_RECEIVED broadcast.
				intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mSMSBroadcastReceiver, intentFilter);
			
			mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
		  
			    @Override
			    public void onReceived(String message) {
			    	
			    	// Takes the text between the first "为" and the first "（" as the code; for
			    	// example, "...为123456（..." gives 123456.
			    	mq.id(R.id.edt_captcha).text(message.substring(
                            message.indexOf("为") + 1,
                            message.indexOf("（")));
			    }
			});
		}

}
