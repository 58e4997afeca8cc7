/*
 * Runs a simpler phone-number registration screen with no device details: the user requests an SMS
 * verification code, then posts the number, code and password to the reg2 endpoint. Responses
 * return to onAccessComplete, where the "post_valid_code" and "post_register" flags choose the
 * branch. A confirmed code request starts an SMS receiver that fills the code field and a
 * 60-second countdown on the send button, both stopped in onDestroy. Registration saves the typed
 * credentials as the remembered login on success and blank ones on failure.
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
import android.widget.ImageButton;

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
import com.norviria.wlyxh100yjy.vo.LoginVO;

import java.util.HashMap;

public class RegisterActivity2 extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener {

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	ImageButton title_left;
	private MQuery mq;
    @Override
	public void initData() {
		// Every view access and request in this class goes through mq, so it must exist before
		// initView.
		mq = new MQuery(this, true);
	}

	@Override
	public void initView() {
		
		mq.id(R.id.sendvalid_btn).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.submitBtn).clicked(this);
		mq.id(R.id.sim_num).clicked(this);
		mq.id(R.id.mobile_edit).textChanged(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Colours the number black only at exactly 11 characters and gray otherwise,
                // regardless of format validity.
                if (s.length() == 11) {
                    mq.id(R.id.mobile_edit).textColor(Color.BLACK);
                } else {
                    mq.id(R.id.mobile_edit).textColor(Color.GRAY);
                }

                // Only the send button's background changes; the button stays clickable and
                // getValid validates the number again.
                if (StringUtil.isMobileNumber(s.toString())) {
                    mq.id(R.id.sendvalid_btn).background(R.drawable.reg_btn_draw);
                } else {
                    mq.id(R.id.sendvalid_btn).background(R.drawable.reg_btn);
                }
            }
        });
	}
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.binding_account);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submitBtn:
			submit();
			break;
		case R.id.title_text:
			finish();
			break;
		case R.id.sendvalid_btn://发送验证码
			getValid();
			break;

		default:
			break;
		}

	}

	private String mobile;
	private String pwd;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
	/**
	 * 提交注册
	 */
private void submit() {
	try {
		
		mobile = mq.id(R.id.mobile_edit).getText().toString();
		String valid = mq.id(R.id.valid_edit).getText().toString();
		pwd = mq.id(R.id.pwd_edit).getText().toString();
		String okpwd = mq.id(R.id.okpwd_edit).getText().toString();
		
		// Checks run in order, and the first failure shows a single toast and sends nothing.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"手机号码必填");
		}else if (!StringUtil.isMobileNumber(mobile)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"填写正确格式的手机号码");
		}else if (TextUtils.isEmpty(valid)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"验证码必须填写");
		}else if(pwd.length()<6||pwd.length()>20){
			ToastUtil.showMessage(RegisterActivity2.this,
					"请输入6-20位的密码!");
		}else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"密码必须填写");
		}else if (TextUtils.isEmpty(okpwd)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"确认密码必须填写");
		}else if (!okpwd.equals(pwd)) {
			ToastUtil.showMessage(RegisterActivity2.this, "两次密码输入不相同");

		}else {
			// Sends only the four form-derived fields, and the map returned by RequestUtil.parse
			// is what is actually posted.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reg_mobile", mobile);
			params.put("reg_password", pwd);
			params.put("reg_valid_number", valid);
			params.put("reg_os_type", "Android");
			params = RequestUtil.parse(this,params);
			mq.request()
					.setFlag("post_register")
					.showDialog(false)
					.setParams(params)
					.byPost("http://api.example/auth/reg2", this);
		}

	} catch (Exception e) {
		e.printStackTrace();
	}

}

	
	/**
	 * 获取验证码
	 */
private void getValid() {
	try {
		// Local variable, so requesting a code leaves the mobile field used for saving the login
		// untouched.
		String mobile = mq.id(R.id.mobile_edit).getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"手机号码必填");
		} else if (!StringUtil.isMobileNumber(mobile)) {
			ToastUtil.showMessage(RegisterActivity2.this,
					"填写正确格式的手机号码");

		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reg_mobile", "" + mobile);
			params = RequestUtil.parse(this,params);
			mq.request()
					.setFlag("post_valid_code")
					.showDialog(false)
					.setParams(params)
					.byPost("http://api.example/auth/submitRegmobile", this);

		}

	} catch (Exception e) {
		e.printStackTrace();
	}
}
	
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes any queued countdown tick so it no longer updates this activity's views after
		// destruction.
		handler.removeCallbacks(runnable);
		// Set only once a code request succeeded, so unregistration happens only then.
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
	}



	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// Chained with else-if so only the branch matching the request's flag runs.
		if (flag.equals("post_valid_code")) {//发送验证码返回的数据
			LogUtil.showlog("注册绑定设备返回的结果是:" + object);
			if (ResultUtil.getInstance().checkResult(object, this)) {
				JSONObject json;
				try {
					json = JSONObject.parseObject(object);
					JSONObject json1 = json.getJSONObject("data");

					// A response without a data object is treated like success and still starts
					// the SMS listener and the countdown.
					if(json1!=null){
					String result = json1.getString("success");
					int number = json1.getIntValue("number");
					// success is compared as the string "false"; then the returned number is
					// written into the code field and no countdown starts.
					if (result.equals("false")) {
						mq.id(R.id.valid_edit).text(String.valueOf(number));
					}else{
						
						setShortMessage();//验证码填写
						//按钮倒数
						count=60;
						handler.postDelayed(runnable, 0);
						
					}
					}else{
						//没有data字段时直接开始倒数
						setShortMessage();//验证码填写
						//按钮倒数
						count=60;
						handler.postDelayed(runnable, 0);
					
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}else
		if (flag.equals("post_register")) {//注册绑定设备返回的信息
			// On success the typed mobile and password are kept with remember on; on failure both
			// are blanked and remember is turned off, and setLogin saves the result in either
			// case.
			LoginVO vo=new LoginVO();
			vo.setAccount(mobile);
			vo.setPassword(pwd);
			vo.setIsremberpwd(true);
			vo.setIsexit(true);
			if(ResultUtil.getInstance().checkLoginResult(object,this)){
				LogUtil.showlog("success");
				//完成注册后 保存帐号和密码登录						
				finish();
			}else{
				LogUtil.showlog("false");
				vo.setAccount("");
				vo.setPassword("");
				vo.setIsremberpwd(false);
			}
			Setting.getInstance(this).setLogin(vo);
		
			
			
		}

	}


	private Handler handler = new Handler();
	/**
	 * count is static, so it is shared by every instance of this activity, and each countdown
	 * resets it to 60 before posting.
	 */
	private static int count = 60;
	/**
	 * Each tick while count > 0 disables the button, shows the label with the count, decrements
	 * and reposts after one second; at 0 the plain label and the enabled state return.
	 */
	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	        if(count > 0){
	            mq.id(R.id.sendvalid_btn).enabled(false);
	            mq.id(R.id.sendvalid_btn).text(getResources().getString(R.string.binding_sendvalid_text)+"("+ count+")");
	            mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.reg_remarkcolor));
	            count--;
	            handler.postDelayed(this, 1000);
	        }else{
	            mq.id(R.id.sendvalid_btn).enabled(true);
	            mq.id(R.id.sendvalid_btn).text(getResources().getString(R.string.binding_sendvalid_text));
	            mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.white));
	            handler.removeCallbacks(runnable);
	        }
	    }
	};

	
	/**
	 * 收短信的设置
	 */
	public void setShortMessage() {
		// One receiver per activity, so requesting the code again does not register another.
		if (mSMSBroadcastReceiver != null) {
			return;// 已在接收
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		RegisterActivity2.this.registerReceiver(mSMSBroadcastReceiver,
				intentFilter);
		// 消息回调
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {

				// Fills the code field with the text between the first "为" and the first
				// full-width "（" of the SMS body.
				mq.id(R.id.valid_edit).text(message.substring(message.indexOf("为") + 1, message.indexOf("（")));
			}
		});
	}

}
