/*
 * Runs a phone-number and password login screen. onResume reloads the saved LoginVO from Setting
 * and uses it to fill the fields and the checkbox icons. The text watchers show or hide the clear
 * buttons and the binding link. onClick checks the input and posts the login request. The reply
 * comes back to onAccessComplete under flag "login", which saves the parsed user, a fresh UsedVo2
 * and the updated LoginVO, then opens the home screen and closes this one. Checkbox clicks only
 * change the in-memory data, which is saved after a successful login.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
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

public class LoginActivity2 extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    /**
     * Built in initData and used by every later callback, so initData has to run before initView
     * registers the click listeners.
     */
    private MQuery mq;
    /**
     * Reloaded from Setting on every onResume. onClick changes it in memory, and it is written
     * back only in onAccessComplete after a successful login.
     */
    private LoginVO data;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
        mq=new MQuery(this);
    }

    @Override
    public void initView() {

        mq.id(R.id.loginBtn).clicked(this);
        mq.id(R.id.binding_text).clicked(this);

        mq.id(R.id.savepwd_checkbox).clicked(this);
        mq.id(R.id.autologin_checkbox).clicked(this);

        mq.id(R.id.forget_pwd_text).clicked(this);
        mq.id(R.id.password_clean).clicked(this);
        mq.id(R.id.mobile_clean).clicked(this);

        ((EditText)mq.id(R.id.passwordText).getView()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty password shows its clear button; clearing the field hides it
                // again.
                if (s.length() > 0) {
                    mq.id(R.id.password_clean).visibility(View.VISIBLE);
                } else {
                    mq.id(R.id.password_clean).visibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText)mq.id(R.id.mobileText).getView()).addTextChangedListener(new TextWatcher() {
            // Reset to false at the start of every change, so the binding link hides as soon as
            // the text stops matching a configured account.
            boolean visible = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                visible = false;
                if (s.length() > 0) {
                    mq.id(R.id.mobile_clean).visibility(View.VISIBLE);
                    // The configured list is checked only at exactly 11 characters; a 10- or
                    // 12-character entry leaves visible false, so the link stays hidden.
                    if (s.length() == 11) {
                        // show the binding link only for the configured login accounts
                        String account = mq.id(R.id.mobileText).getText().toString().trim();
                        String[] list = getResources().getStringArray(R.array.account_of_login);
                        // Linear scan that stops at the first exact match of the trimmed field
                        // text.
                        for (int i = 0; i < list.length; i++) {
                            if (account.equals(list[i])) {
                                visible = true;
                                break;
                            }
                        }
                    }
                } else {
                    mq.id(R.id.mobile_clean).visibility(View.GONE);
                }

                if (visible) {
                    mq.id(R.id.binding_text).visibility(View.VISIBLE);
                } else {
                    mq.id(R.id.binding_text).visibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onResume() {
        // getAccount is called on the result straight away, so getLogin must return a non-null
        // LoginVO here.
        data = Setting.getInstance(this).getLogin();
        LogUtil.showlog("data:" + data.getAccount());
        // Only the unchecked icon is set here; when the flag is true the icon is left as it
        // already is.
        if(data.getIsAutologin()==false){
            mq.id(R.id.autologin_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
        }
        if(data.isIsremberpwd()==false){
            mq.id(R.id.savepwd_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
        }else {
            // The password is prefilled only when remembering is on, while the account at the next
            // step is always prefilled.
            mq.id(R.id.passwordText).text(data.getPassword());
        }
        mq.id(R.id.mobileText).text(data.getAccount());
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.mobile_clean:
                mq.id(R.id.mobileText).text("");
                break;
            case R.id.password_clean:
                mq.id(R.id.passwordText).text("");
                break;
            case R.id.loginBtn:
                // Checks run in order: empty fields, mobile format, then password length. Each
                // failure shows a toast and breaks, so no request is sent.
                String mobile= mq.id(R.id.mobileText).getText();
                String pwd= mq.id(R.id.passwordText).getText();
                if(TextUtils.isEmpty(mobile)||TextUtils.isEmpty(pwd)){
                    ToastUtil.showMessage(this,"账号或密码不能为空!");
                    break;
                }
                if(!StringUtil.isMobileNumber(mobile)){
                    ToastUtil.showMessage(this,"请输入正确的手机号!");
                    break;
                }
                // Accepts 6 to 20 characters inclusive; for example a 5-character password such as
                // "abc12" is rejected here.
                if(pwd.length()<6||pwd.length()>20){
                    ToastUtil.showMessage(this,"请输入6-20位的密码!");
                    break;
                }

                MobclickAgent.onEvent(this,"post-login");

                // Credentials go into data now but reach Setting only after the server accepts the
                // login.
                data.setAccount(mobile);
                data.setPassword(pwd);
                HashMap<String,String> params=new HashMap<>();
                params.put("account",mobile);
                params.put("password",pwd);

                // getDeviceId needs the READ_PHONE_STATE permission; its result is sent along with
                // the build model and OS release.
                TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mTelephonyMgr.getDeviceId();
                params.put("dev_version",android.os.Build.MODEL);
                params.put("dev_imei", imei);
                params.put("dev_os_type","Android");
                params.put("dev_kernel_version",Build.VERSION.RELEASE);
                params.put("app_version", AppUtil.getselfVersionName(this));

                // The map returned by RequestUtil.parse replaces the original and is what actually
                // gets posted.
                params= RequestUtil.parse(this,params);
                // The "login" flag is what onAccessComplete uses to recognise this reply.
                mq.request().setParams(params).showDialog("正在登陆",false).setFlag("login").byPost("http://api.example/auth/login2",this);
                break;
            case R.id.savepwd_checkbox:
                // Flips the remember-password flag and sets the icon to match the new value.
                data.setIsremberpwd(data.isIsremberpwd()?false:true);
                if(data.isIsremberpwd()){
                    mq.id(R.id.savepwd_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_s, 0, 0, 0);
                }else{
                    mq.id(R.id.savepwd_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
                }

                break;
            case R.id.autologin_checkbox:
                // Turning auto-login on also turns remember-password on by simulating a click,
                // which runs the savepwd_checkbox case above. Turning auto-login off leaves
                // remember-password unchanged.
                data.setIsAutologin(data.getIsAutologin()?false:true);
                if(data.getIsAutologin()){
                    mq.id(R.id.autologin_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_s, 0, 0, 0);
                    if(!data.isIsremberpwd()){
                        mq.id(R.id.savepwd_checkbox).click();
                    }
                }else{
                    mq.id(R.id.autologin_checkbox).CompoundDrawablesWithIntrinsicBounds(R.drawable.login_check_btn_n, 0, 0, 0);
                }
                break;
            case R.id.forget_pwd_text:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.binding_text:
                WindowsUtil.getInstance().goRegisterActivity2(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {
        // Any reply not flagged "login" is recorded as a network-error event.
        if(flag.equals("login")){
            if(ResultUtil.getInstance().checkResult(result,this)){
                try{
                    MobclickAgent.onEvent(this,"login-success");

                    // Parses the reply's "data" member into a UserVO. A parse failure, or any
                    // exception up to finish, shows a toast with its message and keeps the user on
                    // this screen.
                    UserVO user=JSONObject.parseObject(JSONObject.parseObject(result).getString("data"),UserVO.class);

                    // The mobile number is taken from the input field, not from the server reply.
                    user.setMobile(mq.id(R.id.mobileText).getText());
                    if (user.isTeacher()){
                        user.setTeacherVersion(true);
                    }else {
                        user.setTeacherVersion(false);
                    }
                    Setting.getInstance(this).setUser(user);

                    // Storing a new empty UsedVo2 replaces any choice saved by an earlier session.
                    UsedVo2 usedVo2 =new UsedVo2();
                    Setting.getInstance(this).setUsedChooice2(usedVo2);

                    // isexit is cleared before the whole LoginVO is saved, along with the account,
                    // password and both checkbox flags.
                    data.setIsexit(false);
                    Setting.getInstance(this).setLogin(data);

                    WindowsUtil.getInstance().goHomeActivity2(this);

                    // Closing after starting the home screen means Back does not return to the
                    // login form.
                    finish();
                }catch (Exception ex){
                    ToastUtil.showMessage(this,"登录失败:"+ex.getMessage());
                }
            }else {
                MobclickAgent.onEvent(this,"login-fail");
            }
        }else {
            MobclickAgent.onEvent(this,"login-neterrors");
        }
    }
}
