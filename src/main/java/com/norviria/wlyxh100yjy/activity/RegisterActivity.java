/*
 * Runs the phone-number registration screen for a device whose SIM number, IMEI and name arrive in
 * a RegisterVO intent extra. The screen requests an SMS verification code, then posts the number,
 * code, password and device details, and stores login credentials according to the server's
 * verdict. Requests go out through mq and come back in onAccessComplete, told apart by the flags
 * "post_valid_code" and "post_register". A confirmed code request registers an SMS receiver that
 * fills in the code and starts a 60-second countdown on the send button; onDestroy tears both
 * down. A one-second-delayed background task reads app stats so a one-time guide overlay can be
 * shown.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.android.http.LoadControler;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.ActivityManager;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.receiver.SMSBroadcastReceiver;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.RegisterVO;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent {

	/**
	 * Broadcast action that setShortMessage's receiver filter listens for.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	ImageButton title_left;
	private MQuery mq;
    private AppStatVO appstatvo;
	@Override
	public void initData() {
		// Every view lookup and request below goes through mq, so initView and the click handlers
		// depend on it being set here.
		mq = new MQuery(this, true);

		try {
			Bundle bundle=getIntent().getExtras();
			if(bundle!=null){
				// regvo supplies the SIM number, IMEI and device name that submit sends; it stays
				// null when the launching intent carries no extras.
				regvo=(RegisterVO) bundle.getSerializable("reg_info_vo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
                String mobile=mq.id(R.id.mobile_edit).getText().toString();
                // Re-reads the whole field on each edit, so the send button is enabled and white
                // only while the current text passes isMobileNumber, and greyed otherwise.
                if(StringUtil.isMobileNumber(mobile)){
                    mq.id(R.id.sendvalid_btn).enabled(true);
                    mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.white));
                    
                }else{
                    mq.id(R.id.sendvalid_btn).enabled(false);
                    mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.reg_remarkcolor));
                }
            }
        });
		// After a one-second delay the "guide" flag runs runInThread off the UI thread, then
		// runInUi with the loaded stats.
		mq.uithread().setRunDelay(1000L).setFlag("guide").start(this);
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
    private RegisterVO regvo;
    private LoadControler getvalidLoadcontroler;
    private LoadControler registerLoadcontroler;
	/**
	 * 提交注册
	 */
private void submit() {
	try {
		
		mobile = mq.id(R.id.mobile_edit).getText().toString();
		String valid = mq.id(R.id.valid_edit).getText().toString();
		pwd = mq.id(R.id.pwd_edit).getText().toString();
		String okpwd = mq.id(R.id.okpwd_edit).getText().toString();
		// Checks run top to bottom, and the first failure shows one toast and sends nothing; this
		// first one rejects a number equal to the SIM number in regvo.
		if(regvo.getSim().equals(mobile)){
			ToastUtil.showMessage(RegisterActivity.this,
					"请您填写当前手机号码，而不是手表中手机号码！");
		}else if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"手机号码必填");
		}else if (!StringUtil.isMobileNumber(mobile)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"填写正确格式的手机号码");
		}else if (TextUtils.isEmpty(valid)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"验证码必须填写");
		}else if(pwd.length()<6||pwd.length()>20){
			ToastUtil.showMessage(RegisterActivity.this,
					"请输入6-20位的密码!");
		}else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"密码必须填写");
		}else if (TextUtils.isEmpty(okpwd)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"确认密码必须填写");
		}else if (!okpwd.equals(pwd)) {
			ToastUtil.showMessage(RegisterActivity.this, "两次密码输入不相同");

		}else {
			
			// mobile and pwd were stored in fields above so onAccessComplete can save them as the
			// login once the response arrives.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reg_mobile", mobile);
			params.put("reg_password", pwd);
			params.put("reg_valid_number", valid);
			params.put("reg_os_type", "Android");
			params.put("reg_imei", regvo.getDeviceImei());
			params.put("reg_name", regvo.getDeviceName());
			params.put("reg_sim", regvo.getSim());
			// The map returned by RequestUtil.parse, not the one built above, is what gets posted.
			params = RequestUtil.parse(this,params);
			mq.request()
					.setFlag("post_register")
					.showDialog(false)
					.setParams(params)
					.byPost("http://api.example/auth/reg", this);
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
		// This local mobile shadows the field, so requesting a code does not change the account
		// later saved on registration.
		String mobile = mq.id(R.id.mobile_edit).getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showMessage(RegisterActivity.this,
					"手机号码必填");
		} else if (!StringUtil.isMobileNumber(mobile)) {
			ToastUtil.showMessage(RegisterActivity.this,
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
		if(getvalidLoadcontroler!=null){
			getvalidLoadcontroler.cancel();
		}
		if(registerLoadcontroler!=null){
			registerLoadcontroler.cancel();
		}
		
		// Stops any pending countdown tick so the runnable no longer updates this activity's views
		// after destruction.
		handler.removeCallbacks(runnable);
		// The receiver exists only if a code request succeeded, so it is unregistered only in that
		// case.
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}


	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("post_valid_code")) {//发送验证码返回的数据
			LogUtil.showlog("注册绑定设备返回的结果是:" + object);
			// An empty response is ignored, so neither the SMS listener nor the countdown starts.
			if (TextUtils.isEmpty(object)) {
				return;
			}
			if (ResultUtil.getInstance().checkResult(object, this)) {
				JSONObject json;
				try {
					json = JSONObject.parseObject(object);
					JSONObject json1 = json.getJSONObject("data");
					String result = json1.getString("success");
					int number = json1.getIntValue("number");
					// success is compared as the string "false"; in that case the returned number
					// goes straight into the code field and no countdown starts.
					if (result.equals("false")) {
						mq.id(R.id.valid_edit).text(String.valueOf(number));
					}else{
						
						setShortMessage();//验证码填写
						//按钮倒数
						count=60;
						handler.postDelayed(runnable, 0);
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		
		
		
		// A separate if, not an else, but the two flags are distinct, so at most one branch runs.
		if (flag.equals("post_register")) {//注册绑定设备返回的信息
			
			LogUtil.showlog("mob:"+mobile);
			LogUtil.showlog("注册绑定设备返回的结果是:" + object);
			// The credentials are built before the result is checked: success keeps the typed
			// mobile and password with remember set, failure blanks both, and either way setLogin
			// persists the object.
			LoginVO vo=new LoginVO();
			vo.setAccount(mobile);
			vo.setPassword(pwd);
			vo.setIsremberpwd(true);
			vo.setIsexit(true);
			
			if(ResultUtil.getInstance().checkLoginResult(object,this)){
				
				LogUtil.showlog("success");
				//完成注册后 保存帐号和密码登录						
				ActivityManager.getInstance().finishActivity(BindingActivity.class);
				finish();
			}else{
				
				LogUtil.showlog("false");
				vo.setAccount("");
				vo.setPassword("");
			}
			Setting.getInstance(this).setLogin(vo);
		
			
			
		}

	}

	
	/**
	 * Created with the activity on the main thread, so the runnable it posts may update views
	 * directly.
	 */
	private Handler handler = new Handler();
	private int count = 60;
	/**
	 * Each tick while count > 0 shows the label with the count, disables the button, decrements
	 * and reposts after one second; from 60 that shows (60) down to (1), then at 0 restores the
	 * plain label and re-enables the button.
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

	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	
	
	/**
	 * 收短信的设置
	 */
	public void setShortMessage() {
		// Guards against registering a second receiver when another code is requested.
		if (mSMSBroadcastReceiver != null) {
			return;// 已在接收
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Highest priority lets this receiver be among the first to get the SMS broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		RegisterActivity.this.registerReceiver(mSMSBroadcastReceiver,
				intentFilter);
		// 消息回调
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {

				// Takes the text between the first "为" and the first full-width "（"; for
				// "验证码为1234（…" that yields "1234".
				mq.id(R.id.valid_edit).text(message.substring(message.indexOf("为") + 1, message.indexOf("（")));
			}
		});
	}

	@Override
	public Object runInThread(String flag, Object param, UiThread.Publisher publisher) {
		if (flag.equals("guide")) {
			
			// Runs on a worker thread; runInUi reads appstatvo afterwards.
			appstatvo=  Setting.getInstance(this).getAppStat();
		}
		
		return null;
	}

	@Override
	public void runInUi(String flag, Object result, boolean ispublish, float progress) {
		if (flag.equals("guide")) {
			// The guide shows only until it is finished once, because onGuideFinish sets and saves
			// the read flag.
			if(!appstatvo.isHasReadRegister()){
			LogUtil.showlog("显示介绍页面");
			
			int[] ids={R.id.mobile_edit};
			String[] contents={"请您填写当前手机号码，而不是手表中手机号码！"};
			GuideView3 guiview=new GuideView3(this);
			guiview.showInActivity(RegisterActivity.this, ids, contents, new GuideView3.GuideEvent() {
				
				@Override
				public void onGuideFinish(View view) {
					LogUtil.showlog("view:"+view);
					view.setVisibility(View.GONE);
					 appstatvo.setHasReadRegister(true);
	                    Setting.getInstance(RegisterActivity.this).setAppStat(appstatvo);
					
				}
			});
			
			}
			
		}
		
	}
	
}
