/*
 * Handles JPush broadcasts: the registration id, custom messages, received and opened
 * notifications, rich push callbacks and connection changes. Custom messages are parsed as JSON
 * and dispatched on their model_type. Depending on the type, the parsed data is posted to
 * ClassConcrete, the new version is stored in Setting, or a status-bar notification is built, with
 * a sound for the alert types. Two static maps are shared across broadcasts: notiMap counts
 * repeated notices per key and notiID gives each key a fixed notification id. onReceive builds
 * both through initVar before any branch reads them.
 */
package com.norviria.wlyxh100yjy.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AttendanceActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.activity.WebViewActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.BaiDuTTSSpeechSynthesizer;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.SoundUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AppVersionVO;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.norviria.wlyxh100yjy.vo.PushData;
import com.norviria.wlyxh100yjy.vo.PushLocationVO;

import java.util.HashMap;

public class JPushReceiver extends BroadcastReceiver {

	/**
	 * Per-key count of notices shown since the maps were built; keys are the six set in initVar,
	 * and the alert branch renames its type to one of them before counting.
	 */
	public static HashMap<String, Integer> notiMap;
	/**
	 * Fixed notification id per notiMap key, so a repeated notice of one kind replaces its earlier
	 * tray entry instead of adding a new one.
	 */
	private static HashMap<String, Integer> notiID;
	private static BaiDuTTSSpeechSynthesizer baiDuTTSSpeechSynthesizer;
	private SpeechSynthesizer speechSynthesizer;

	@SuppressWarnings("static-access")
	private static void initVar() {
		// All counters start at 0, so the first notice of a kind shows no count in its title.
		notiMap = new HashMap<String, Integer>();
		notiMap.put("pzbj", 0);
		notiMap.put("dlbz", 0);
		notiMap.put("lkzl", 0);
		notiMap.put("tlbj", 0);
		notiMap.put("MSG_TIME_CARD", 0);
		notiMap.put("MSG_ClASS_INFO_CARD", 0);

		notiID = new HashMap<String, Integer>();
		// Ids follow the key set's iteration order, not insertion order: with six keys the ids are
		// 1000, 1003, 1006, 1009, 1012 and 1015, assigned in whatever order the HashMap yields the
		// keys.
		String[] keys = notiMap.keySet().toArray(new String[notiMap.size()]);
		for (int i = 0; i < keys.length; i++) {
			notiID.put(keys[i], ((i) * 3 + 1000));
		}
	}

	@SuppressWarnings("static-access")
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The maps are static and a receiver instance is made per broadcast, so they are built
		// only once while the process lives and counts carry across broadcasts.
		if (notiMap == null || notiID == null) {
			initVar();
		}

		baiDuTTSSpeechSynthesizer = new BaiDuTTSSpeechSynthesizer(context);
		Bundle bundle = intent.getExtras();
		LogUtil.showlog("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is only logged here, not stored.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.showlog("[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			LogUtil.showlog("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			bundle.getString(JPushInterface.EXTRA_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.showlog("@@@" + JPushInterface.EXTRA_EXTRA);

			LogUtil.showlog("extras:" + extras);
			LogUtil.showlog("message:" + message);

			// Any exception in parsing or handling falls to the catch below, which writes the raw
			// message and extras to the log file.
			try {
				// 先解析 message, 解析失败或为空时再解析 extras
				JSONObject json = null;
				try {
					json = JSONObject.parseObject(message);
				} catch (Exception e) {
					LogUtil.showlog("error:" + e.getMessage());
				}
				if (json == null) {
					try {
						json = JSONObject.parseObject(extras);
					} catch (Exception e) {
						LogUtil.showlog("error:" + e.getMessage());
					}
				}

				LogUtil.showlog("json:" + json);

				// model_type chooses the branch; the payload for most branches is the JSON string
				// under "data".
				String type = json.getString("model_type");
				LogUtil.showlog("type:" + type);

				// While the stored login is marked as exited, no custom message is shown or
				// posted.
				if (Setting.getInstance(context).getLogin().isIsexit())
					return;
				if (type.equals("NOW_LOCATE")) {//立即定位点
					PushLocationVO vo = JSONObject.parseObject(json.getString("data"), PushLocationVO.class);
					ClassConcrete.getInstance().postDataUpdate(getClass(), vo);
				} else if (type.equals("NEW_VERSION")) {//新的版本
					AppVersionVO vo = JSONObject.parseObject(json.getString("data"), AppVersionVO.class);
					// Only stores the version info; no notification is shown for it.
					Setting.getInstance(context).setLastVersion(vo);
				} else if (type.equals("DEVICE_ON_LINE")) {//设备上线 

					PushData d = JSONObject.parseObject(json.getString("data"), PushData.class);
					// Online and offline both arrive as PushData, so the push type is set to let
					// the receiver of the update tell them apart.
					d.setPushtype(type);
					ClassConcrete.getInstance().postDataUpdate(getClass(), d);

				} else if (type.equals("DEVICE_OFF_LINE")) {//设备下线

					PushData d = JSONObject.parseObject(json.getString("data"), PushData.class);
					d.setPushtype(type);
					ClassConcrete.getInstance().postDataUpdate(getClass(), d);

				} else if (type.equals("MSG_SYSTEM")) {//系统通知

					// System notices take title, content and url from the data object; tapping
					// opens WebViewActivity with that title and url.
					JSONObject j = json.getJSONObject("data");

					String jsontitle = j.getString("title");
					String jsoncontent = j.getString("content");
					String jsonurl = j.getString("url");

					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					Notification notification = new Notification(R.drawable.icon, "提示", System.currentTimeMillis());
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					Intent notificationIntent = new Intent(context, WebViewActivity.class);
					notificationIntent.putExtra("title", jsontitle);
					notificationIntent.putExtra("url", jsonurl);
					// Each notice uses its own id as the request code, so its PendingIntent is not
					// matched with an earlier one and keeps its own extras.
					int noticeId = DateUtil.getTimeId();
					PendingIntent contentIntent = PendingIntent.getActivity(context, noticeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, jsontitle, jsoncontent, contentIntent);

					// The same value is used as the notification id, so distinct ids keep system
					// notices as separate tray entries.
					nm.notify(noticeId, notification);

				} else if (type.equals("MSG_TIME_CARD")) {//考勤推送

					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					Notification notification = new Notification(R.drawable.icon, "提示", System.currentTimeMillis());

					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					String contentTitle = "考勤提示";
					// The raw message string is shown as the text, not a parsed field.
					String contentText = message;

					Intent notificationIntent = new Intent(context, TabHomeActivity.class);
					notificationIntent.putExtra("data", "@@");

					// Example: the second time-card push makes the count 2, so the title becomes
					// "考勤提示(2次)".
					notiMap.put(type, notiMap.get(type) + 1);
					String count = "";
					if (notiMap.get(type) >= 2) {
						count = "(" + String.valueOf(notiMap.get(type)) + "次)";
					}

					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
					// time-card notice.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, contentTitle + count, contentText, contentIntent);

					LogUtil.showlog("notiMap:" + JSONObject.toJSONString(notiMap));
					LogUtil.showlog("notiID:" + JSONObject.toJSONString(notiID));
					int id = notiID.get(type);
					nm.notify(id, notification);

					KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					// On a locked screen a tips activity is shown through WindowsUtil; otherwise
					// AttendanceActivity opens, but only for a user who is not the teacher
					// version.
					if (km.inKeyguardRestrictedInputMode()) {
						/* 屏幕锁定状态下显示考勤提示 */
						WindowsUtil.getInstance().goAttendanceMsgTipsActivity(context, message.toString());
					} else {
						if(!Setting.getInstance(context).getUser().isTeacherVersion()){
							Intent intenta = new Intent(context, AttendanceActivity.class);
		
							// Needed because the start comes from a receiver context, not an
							// activity.
							intenta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intenta);
						}
					}

				} else if (type.equals("MSG_ClASS_INFO_CARD")) {//老师端 考勤推送

				} else {

					if (Setting.getInstance(context).getLogin().isIsexit())
						return;
					// Any other model_type lands here and its data is read as MsgPromptVO.
					MsgPromptVO vo = JSONObject.parseObject(json.getString("data"), MsgPromptVO.class);

					LogUtil.showlog("vo:" + JSONObject.toJSONString(vo));

					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					Notification notification = new Notification(R.drawable.icon, "手表提示", System.currentTimeMillis());
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					String contentTitle = "手表提示";
					String contentText = null;

					if (type.equals("ALERT_PZBJ")) {//碰撞报警 
						SoundUtil.playById(context, R.raw.sound_tumble);
						contentText = "您的孩子跌倒了!";
						// The type is replaced by the lowercase key so the notiMap and notiID
						// lookups below find it.
						type = "pzbj";
					} else if (type.equals("ALERT_DLBZ")) {//电量不足 
						SoundUtil.playById(context, R.raw.sound_lowpower);
						contentText = "孩子手表的电量不足啦!";
						type = "dlbz";

					} else if (type.equals("ALERT_LKZL")) {//离开指令 
						SoundUtil.playById(context, R.raw.sound_leave);
						contentText = "您的孩子走出安全区域 !";
						type = "lkzl";
					} else if (type.equals("ALERT_TLBJ")) {//脱落报警
						SoundUtil.playById(context, R.raw.sound_falloff);
						contentText = "您孩子的手表脱落啦!";
						type = "tlbj";

						// 手表脱落 之后 需要 发送 静止通知

						PushData d = JSONObject.parseObject(json.getString("data"), PushData.class);
						d.setPushtype("WATCH_OFF_STATIC");
						LogUtil.showlog("手表脱落推送:" + JSONObject.toJSONString(d));
						ClassConcrete.getInstance().postDataUpdate(getClass(), d);
					}

					// The VO carries the mapped key as type, the raw message as content and the
					// alert text as title; it goes to HomeNewActivity as the "data" extra.
					vo.setType(type);
					vo.setContent(message);
					vo.setTitle(contentText.toString());
					Intent notificationIntent = new Intent(context, HomeNewActivity.class);

					notificationIntent.putExtra("data", vo);

					notiMap.put(type, notiMap.get(type) + 1);
					String count = "";
					if (notiMap.get(type) >= 2) {
						count = "(" + String.valueOf(notiMap.get(type)) + "次)";
					}

					// The per-key id as request code keeps a separate PendingIntent for each alert
					// kind, and FLAG_UPDATE_CURRENT swaps in the newest VO when the same kind
					// repeats.
					PendingIntent contentIntent = PendingIntent.getActivity(context, notiID.get(type), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, contentTitle + count, contentText, contentIntent);

					LogUtil.showlog("notiMap:" + JSONObject.toJSONString(notiMap));
					LogUtil.showlog("notiID:" + JSONObject.toJSONString(notiID));
					// Same key, same id: a second "pzbj" alert replaces the first in the tray and
					// its title reads "手表提示(2次)".
					int id = notiID.get(type);
					nm.notify(id, notification);
				}
			} catch (Exception e) {
				LogUtil.logToFile("无法处理的推送信息:", message, extras);
				LogUtil.showlog("出错:" + e.getMessage());
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			LogUtil.showlog("[MyReceiver] 接收到推送下来的通知");

			// Only logged; JPush itself displays these notifications.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			LogUtil.showlog("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

			LogUtil.showlog("[MyReceiver] 用户点击打开了通知");

			Intent i = new Intent(context, HomeNewActivity.class);
			// All push extras are copied over, so HomeNewActivity receives the same bundle JPush
			// delivered.
			i.putExtras(bundle);
			// a receiver has no task of its own
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

			LogUtil.showlog("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtil.showlog("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			LogUtil.showlog("[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and the connection flag as a boolean, so each is
		// read with its own getter; getString on those keys would return null. Every entry is
		// appended on its own line.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}

}
