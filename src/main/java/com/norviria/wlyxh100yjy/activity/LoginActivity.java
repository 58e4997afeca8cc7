/*
 * Signs the user in with a mobile number and password and remembers the login choices. onResume
 * reloads the saved LoginVO each time the page shows and fills the fields and check boxes from it.
 * The check boxes change that object in memory, and onClick validates the input and posts a
 * "login" request with device details. onAccessComplete saves the user and the login choices only
 * after the server accepts them, then opens the home page.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;

/**
 * 登录页面事件
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {
	private MQuery mq;
	/**
	 * Saved login choices, reloaded in every onResume; edits stay in memory until a login
	 * succeeds.
	 */
	private LoginVO data;
	/**
	 * Account saved when the page was shown, used after login to tell whether a different account
	 * signed in.
	 */
	private String username;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.loginBtn).clicked(this);
		mq.id(R.id.binding_text).clicked(this);
		mq.id(R.id.savepwd_checkbox).clicked(this);
		mq.id(R.id.autologin_checkbox).clicked(this);
		mq.id(R.id.forget_pwd_text).clicked(this);
	}

	protected void onResume() {
		data = Setting.getInstance(this).getLogin();
		username = data.getAccount();
		// Only the unchecked look is set here; the checked look is left as the layout draws it.
		if (!data.getIsAutologin()) {
			mq.id(R.id.autologin_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
		}
		if (!data.isIsremberpwd()) {
			mq.id(R.id.savepwd_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
		} else {
			// The password field is filled only when remember-password is on.
			mq.id(R.id.passwordText).text(data.getPassword());
			
		}
		mq.id(R.id.mobileText).text(data.getAccount());
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.binding_text:
			WindowsUtil.getInstance().goBindingActivity(this ,"");
			break;
		case R.id.autologin_checkbox:
			data.setIsAutologin(!data.getIsAutologin());
			if (data.getIsAutologin()) {
				mq.id(R.id.autologin_checkbox)
						.CompoundDrawablesWithIntrinsicBounds(
								R.drawable.login_check_btn_s, 0, 0, 0);
				// Turning auto-login on also ticks remember-password by clicking that box, which
				// runs the case below.
				if (!data.isIsremberpwd()) {
					mq.id(R.id.savepwd_checkbox).click();
				}
			} else {
				mq.id(R.id.autologin_checkbox)
						.CompoundDrawablesWithIntrinsicBounds(
								R.drawable.login_check_btn_n, 0, 0, 0);
			}
			break;
		case R.id.savepwd_checkbox:
			data.setIsremberpwd(!data.isIsremberpwd());
			if (data.isIsremberpwd()) {
				mq.id(R.id.savepwd_checkbox)
						.CompoundDrawablesWithIntrinsicBounds(
								R.drawable.login_check_btn_s, 0, 0, 0);
			} else {
				mq.id(R.id.savepwd_checkbox)
						.CompoundDrawablesWithIntrinsicBounds(
								R.drawable.login_check_btn_n, 0, 0, 0);
			}
			
			break;
		case R.id.loginBtn:
			String name = mq.id(R.id.mobileText).getText();
			String pwd = mq.id(R.id.passwordText).getText();
			// Both fields must be filled, the name must be a mobile number and the password 6 to
			// 20 characters long; a 5-character password shows a toast and sends nothing.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
				if (!StringUtil.isMobileNumber(name)) {
					ToastUtil.showMessage(this, "请输入正确的手机号!");
					break;
				}else if (!(pwd.length()>=6&&pwd.length()<=20)) {
					ToastUtil.showMessage(this, "请输入6-20位的密码!");
					break;
				}
				MobclickAgent.onEvent(this, "post-login");
				// Kept in memory here and written to Setting only when the login reply succeeds.
				data.setAccount(name);
				data.setPassword(pwd);
				// 向服务器验证账户和密码
				
				
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("account", name);
				param.put("password", pwd);
				TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
				// The device IMEI goes with the model, OS release and app version as device
				// details.
				String imei = mTelephonyMgr.getDeviceId(); 
				param.put("dev_version", android.os.Build.MODEL);
				param.put("dev_imei", imei);
				param.put("dev_os_type", "Android");
				param.put("dev_kernel_version", android.os.Build.VERSION.RELEASE);
				param.put("app_version", AppUtil.getselfVersionName(this));
				
				// RequestUtil.parse returns the map that is sent.
				param = RequestUtil.parse(this, param);
				mq.request().setParams(param).showDialog("正在登陆",false).setFlag("login")
						.byPost("http://api.example/auth/login", this);
			}else{
				ToastUtil.showMessage(this, "账号或密码不能为空!");
			}
			break;
		case R.id.forget_pwd_text:
			// 跳转到找回密码页面
			Intent intent = new Intent(this,FindPwdActivity.class);
			startActivity(intent);
		default:
			break;
		}

	}
/**
 * 获取网络请求返回的数据，并根据正确与否来跳转页面
 */
	@Override
	public void onAccessComplete(boolean success, String result,
			VolleyError error, String flag) {
		if (flag.equals("login")) {
			boolean bol = ResultUtil.getInstance().checkResult(result, this);
			if (bol) {
				MobclickAgent.onEvent(this, "login-success");
				// The user object comes from the reply's data field; its mobile is then set from
				// the typed number.
				UserVO vo = JSONObject.parseObject(JSONObject.parseObject(result).getString("data"), UserVO.class);
				vo.setMobile(mq.id(R.id.mobileText).getText());
				Setting.getInstance(this).setUser(vo);
				data.setIsexit(false);
				Setting.getInstance(this).setLogin(data);
				// A first login, or a login with a different account, clears the stored device
				// choice with a fresh UsedVo2, so another account's selection is not reused.
				if(username == null||!username.equals(data.getAccount())){
					Setting.getInstance(this).setUsedChooice2(new UsedVo2());
				}
				WindowsUtil.getInstance().goHomeActivity(this);
				this.finish();
			}else{
				MobclickAgent.onEvent(this, "login-fail");
			}
		}else{
			// Any reply whose flag is not "login" is counted as a network error event.
			MobclickAgent.onEvent(this, "login-neterrors");
		}
	}
}
