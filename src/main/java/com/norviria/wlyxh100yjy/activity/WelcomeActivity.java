/*
 * Serves as the launch screen that decides between automatic login and the login screen. After a
 * one-second delay, a background step prepares storage folders, push messaging, local tables and a
 * broadcast receiver. Its UI half then calls centerApp, which either posts the saved credentials
 * or forwards straight to the login screen. The login response either stores the user and opens
 * the home screen or falls back to the login screen, and the activity finishes in both cases. The
 * receiver registered during startup is released in onDestroy.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.Mdb;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.receiver.BaiduMapReceiver;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AppVersionVO;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;
import com.norviria.wlyxh100yjy.vo.FragmentMsgVO;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.TalkVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.io.File;
import java.util.HashMap;

// 启动页面判断是否登陆
public class WelcomeActivity extends BaseActivity implements UiThread.UIThreadEvent,
        NetAccess.NetAccessListener {
    private MQuery mq;
    private AppVersionVO appversion;
    private LoginVO logindata;
    private BaiduMapReceiver mReceiver;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
    }

    @Override
    public void initView() {
        // Startup work is delayed by 1000 ms, so the launch layout stays visible for at least that
        // long.
        mq.uithread().setRunDelay(1000L).setFlag("init").start(this);
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {

        if (flag.equals("init")) {
            try {
                // mkdirs creates nested paths and leaves existing folders as they are; its return
                // values are not checked.
                new File(Global.APPPATH).mkdirs();
                new File(Global.CACHEPATH).mkdirs();
                new File(Global.AUDIORECORDER).mkdirs();
                new File(Global.LOGPATH).mkdirs();
                new File(Global.PICTURE).mkdirs();
                JPushInterface.setDebugMode(LogUtil.isDebug);
                JPushInterface.init(getApplicationContext());
                Mdb db = new Mdb(this);
                db.updataTable(TalkVO.class);
                db.updataTable(ChatReceiveVO.class);
                db.updataTable(FragmentMsgVO.class);
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("permission check error");
                iFilter.addAction("network error");
                mReceiver = new BaiduMapReceiver();
                // Registered on this activity, so it has to be unregistered in onDestroy.
                registerReceiver(mReceiver, iFilter);
                appversion = Setting.getInstance(this).getLastVersion();
                LogUtil.showlog("localversion:"
                        + JSONObject.toJSONString(appversion));
                return appversion;
            } catch (Exception e) {
                // A failure is only printed. runInUi does not read the returned value, so login
                // routing still runs even when this step fails.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            centerApp();
        }
    }

    private void centerApp() {
        logindata = Setting.getInstance(this).getLogin();
        // Auto-login needs all three conditions: the user did not log out (isIsexit false),
        // auto-login is on, and a password is stored. Otherwise the login screen opens directly.
        if (!logindata.isIsexit() && logindata.getIsAutologin() && logindata.getPassword() != null) {// 自动登陆
            mq.id(R.id.tv_loading).text("正在验证登陆...");
            HashMap<String, String> param = new HashMap<>();
            param.put("account", logindata.getAccount());
            param.put("password", logindata.getPassword());
            TelephonyManager mTelephonyMgr = (TelephonyManager) this
                    .getSystemService(TELEPHONY_SERVICE);
            String imei = mTelephonyMgr.getDeviceId();
            // Device model, device id, OS name and release, and app version are sent along with
            // the credentials.
            param.put("dev_version", Build.MODEL);
            param.put("dev_imei", imei);
            param.put("dev_os_type", "Android");
            param.put("dev_kernel_version", Build.VERSION.RELEASE);
            param.put("app_version", AppUtil.getselfVersionName(this));
            param = RequestUtil.parse(this, param);
            mq.request().setParams(param).setFlag("login").byPost("http://api.example/auth/login2"
                    , this);
        } else {
            // Guarded so that a screen already closing does not launch the login screen again.
            if (!this.isFinishing()) {
                WindowsUtil.getInstance().goLoginActivity(this);
                this.finish();
            }
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        // Responses that arrive after the activity started finishing are ignored.
        if (!this.isFinishing() && flag.equals("login")) {// 检测登录
            if (ResultUtil.getInstance().checkResult(object, this, false)) {
                JSONObject jsonObject = JSONObject.parseObject(object);
                String datajson = jsonObject.getString("data");
                UserVO vo = JSONObject.parseObject(datajson, UserVO.class);
                // The account used to log in is stored as the user's mobile number.
                vo.setMobile(logindata.getAccount());
                // teacherVersion mirrors isTeacher. Other screens read it; the week menu, for
                // example, uses it to decide which classId to send.
                if (vo.isTeacher()) {
                    vo.setTeacherVersion(true);
                } else {
                    vo.setTeacherVersion(false);
                }
                // 存入用户信息
                Setting.getInstance(this).setUser(vo);
                WindowsUtil.getInstance().goHomeActivity2(this);
                this.finish();
            } else {
                // A failed result check sends the user to manual login, with no retry.
                WindowsUtil.getInstance().goLoginActivity(this);
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // mReceiver stays null if the delayed init never reached registration.
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch absorbs it.
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
