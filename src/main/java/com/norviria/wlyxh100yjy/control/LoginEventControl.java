/*
 * Logs in through the native JNMLib library and turns its JSON event callbacks into broadcasts and
 * toasts. The library calls callbackLonginEvent by name; that method reads eventType and dataType
 * and queues the raw JSON on a Handler, with the two numbers as what and arg1. The Handler acts on
 * events 1, 2, 201 and 301. It updates Global.JNM.DEV_INFOS and sends an "ACTION_NAME" broadcast
 * carrying the event type. A static flag records whether a device status change is waiting to be
 * broadcast.
 */
package com.norviria.wlyxh100yjy.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.JNMLib.JNMLib_JNI;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PullParseXML;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginEventControl {
	private static String TAG = "LoginEventControl";
	public static boolean loginsuccess_flag = false;
	private Message msg;
	private JSONObject jo;
	private Context currentContext;
	private static boolean IS_NOTIFY_DEVSTATUS = false;

	public LoginEventControl(Context context) {
		currentContext = context;
	}

	// 登陆
	public void userTextPswLogin(String ipAdress, int server_port, String u, String p, boolean is_switchUser) {
		JNMLib_JNI.NML_N_Login(ipAdress, server_port, u, p, 0, 10,this,"callbackLonginEvent", 0);
	}

	// 本地登陆
	public void localDeviceLogin() {
		JNMLib_JNI.NML_N_LoginLocal(this, "callbackLonginEvent", 0);
	}

	Handler myHandler = new Handler() {
		// A single Intent is reused for every broadcast, so its eventType extra is overwritten
		// each time.
		Intent mIntent=new Intent("ACTION_NAME");

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e(TAG, " 登陆成功!!"+loginsuccess_flag);
				if (!loginsuccess_flag) {
					Log.e(TAG, " 第一次登陆成功!!"+currentContext);
					mIntent.putExtra("eventType",msg.what);
					currentContext.sendBroadcast(mIntent);
				}
				break;
			case 2:
				Log.e(TAG, " 登陆失败!!");
				if (!loginsuccess_flag) {
					JNMLib_JNI.NML_N_Logout();
					// arg1 holds the callback's dataType: -11 shows the wrong-password toast, -12
					// the unknown-user toast, and any other value a generic failure toast.
					if (msg.arg1 == -11) {
						ToastUtil.showMessage(currentContext,"密码错误!");
					} else if (msg.arg1 == -12) {
						ToastUtil.showMessage(currentContext,"用户名不存在!");
					} else {
						ToastUtil.showMessage(currentContext,"登录失败!");
					}
				}
				// Unlike success, a failure is broadcast whatever loginsuccess_flag holds.
				mIntent.putExtra("eventType",msg.what);
				currentContext.sendBroadcast(mIntent);
				break;
			case 201:
			    try {
			        JSONObject jo = new JSONObject("" + msg.obj);
			        String devID = jo.getString("devID");
			        int alarmType = jo.getInt("alarmType");
			        getDevNameByID(devID, alarmType);

			        // getDevNameByID sets this flag only when a device's state changes, so a
			        // repeated 400 for a device already at 1 sends no broadcast.
			        if (IS_NOTIFY_DEVSTATUS) {
			            mIntent.putExtra("eventType", alarmType);
			            currentContext.sendBroadcast(mIntent);
			            IS_NOTIFY_DEVSTATUS = false;
			        }

			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			    break;
			case 301: // 获取设备列表请求响应
				// The list file is parsed only when dataType is 1, but the broadcast and the two
				// restart requests run in every case.
				if (1 == msg.arg1) {
					File myFile = new File(Global.JNM.DEVICELIST_PASTH);
					try {
						InputStream in = new FileInputStream(myFile);
						Global.JNM.DEV_INFOS= PullParseXML
								.getServerDevices(in);
					} 
					catch(FileNotFoundException e)
					{
						Log.e(TAG, "xml文件不存在!!");
					}
					catch (XmlPullParserException e) {
						Log.e(TAG, "xml文件解析异常!!");
					} 
					catch (IOException e) {
						Log.e(TAG, "xml文件读取异常!!");
					}
				}
				mIntent.putExtra("eventType",msg.what);
				currentContext.sendBroadcast(mIntent);
				
				//这里再次请求一次
				JNMLib_JNI.NML_N_GetAlarmStart("");
				JNMLib_JNI.NML_N_DevConnStart("");
				
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};
	public int callbackLonginEvent(long iUserParam, String strEvent) throws JSONException {
		// jo and msg are instance fields overwritten on every callback; getInt throws
		// JSONException when eventType or dataType is absent.
		jo = new JSONObject(strEvent);
		int eventType = jo.getInt("eventType");
		int dataType = jo.getInt("dataType");
		LogUtil.showlog("callbackLonginEvent:eventType:"+eventType);
		msg = myHandler.obtainMessage();
		msg.obj = strEvent;
		msg.arg1 = dataType;
		msg.what = eventType;
		msg.sendToTarget();
		return 0;
	}

	public String getDevNameByID(String devId, int type) {
		String devName = null;
		// Every entry with a matching id is checked, and the name of the last match is returned,
		// or null when none match.
		for (DeviceInfo devInfo : Global.JNM.DEV_INFOS) {
			if (devId.equals(devInfo.getId())) {
				if (400 == type && 1 != devInfo.getIsLogin()) {
					Log.i(TAG, "设备上线！！！！！！");
					devInfo.setIsLogin(1);
					IS_NOTIFY_DEVSTATUS = true;
				}
				if (401 == type && devInfo.getIsLogin() != 0) {
					Log.i(TAG, "设备下线！！！！！！");
					devInfo.setIsLogin(0);
					IS_NOTIFY_DEVSTATUS = true;
				}
				devName = devInfo.getDeviceName();
			}
		}

		return devName;
	}

}
