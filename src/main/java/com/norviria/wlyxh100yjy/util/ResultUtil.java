/*
 * Interprets server responses and reports them to the user through toasts and dialogs. Most checks
 * read the result and msg fields from JSON response text via JsonUtils and treat a
 * case-insensitive success as success, while checkResultSendMsg compares a bare status code
 * instead. When a response carries isBacklogin set to true, checkResult opens a dialog whose
 * confirm action destroys the stored user and clears RequestUtil.basemap, so the next request
 * rebuilds its user fields. One shared instance is used, and its dialog listener reads the Context
 * saved by the most recent setShowbox call.
 */
package com.norviria.wlyxh100yjy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {
	private static ResultUtil resultUtil;

	/**
	 * Lazy singleton; synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ResultUtil getInstance() {
		if (resultUtil == null) {
			resultUtil = new ResultUtil();
		}
		return resultUtil;
	}

	public JSONObject getJSONObject(String name, String param) {
		JSONObject jsonobject;
		JSONObject result = null;
		try {
			jsonobject = new JSONObject(param);
			if (!jsonobject.isNull(name)) {
				result = jsonobject.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONArray getJSONArray(String name, String param) {
		JSONObject jsonobject;
		JSONArray result = null;
		try {
			jsonobject = new JSONObject(param);
			if (!jsonobject.isNull(name)) {
				result = jsonobject.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 根据状态码提示成功或失败信息
	public boolean checkResultSendMsg(String submitResult, Context context, String successMsg, String filedMsg) {
		boolean result = false;
		try {
			// null and "500" both show the network failure tip. A code other than 500, 200 or 403
			// shows nothing and returns false.
			if ("500".equals(submitResult) || submitResult==null) {
				String tip = "服务器连接失败,请确认您的网络连接是否正常!";
				ToastUtil.showMessage(context, tip);
			} else if ("200".equals(submitResult)) {
				ToastUtil.showMessage(context, successMsg);
				result = true;
			} else if ("403".equals(submitResult)) {
				ToastUtil.showMessage(context, filedMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 检查结果是否成功，不做任何提示
	public boolean checkResultOnStart(String submitResult,
			Context context) {

		boolean result = false;
		try {
			// Empty or null text returns false without any message.
			if ("".equals(submitResult) || submitResult == null) {
			} else {
				String resultmsg = JsonUtils.getString("result", submitResult);
				if ("success".equalsIgnoreCase(resultmsg)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 检查登录结果并提示返回的消息
	public boolean checkLoginResult(String submitResult,
			Context context) {

		boolean result = false;
		try {
			if ("".equals(submitResult) || submitResult == null) {
				String errormsg = "服务器连接失败,请确认您的网络连接是否正常!";
				ToastUtil.showMessage(context, errormsg);
			} else {

				String resultmsg = JsonUtils.getString("result", submitResult);

				String msg = JsonUtils.getString("msg", submitResult);
				// The server's msg is shown for both outcomes whenever it is non-empty; only the
				// result field decides the return value.
				if ("success".equalsIgnoreCase(resultmsg)) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showMessage(context, msg);
					}
					result = true;
				} else {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showMessage(context, msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 检查登录结果，不提示返回的消息
	public boolean checkLoginResultNoMessage(String submitResult,
			Context context) {

		boolean result = false;
		try {
			if ("".equals(submitResult) || submitResult == null) {
				String errormsg = "服务器连接失败,请确认您的网络连接是否正常!";
				ToastUtil.showMessage(context, errormsg);
			} else {

				String resultmsg = JsonUtils.getString("result", submitResult);
				if ("success".equalsIgnoreCase(resultmsg)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Runs when the relogin dialog is confirmed. It reads the ctx field because the listener is
	 * built once per instance, and clearing basemap makes RequestUtil rebuild its user fields from
	 * the next stored user.
	 */
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			WindowsUtil.getInstance().destroyUser(ctx);
			RequestUtil.basemap = null;
		}
	};
	private Context ctx;
	/**
	 * A message without the substring 登录 gets a confirm/cancel dialog where only confirm runs
	 * alertListener. A message containing it logs a relogin analytics event, flags the login as
	 * exited and shows a single-button dialog; the cast needs context to be an Activity, otherwise
	 * ClassCastException is thrown and caught in checkResult.
	 */
	private void setShowbox(Context context, String msg) {
		this.ctx = context;
		if (msg == null) {
			msg = "未知消息";
		}
		if (msg.indexOf("登录") == -1) {
			AlertDialog showDialog = new AlertDialog.Builder(context)
					.setTitle("温馨提示").setPositiveButton("确定", alertListener)
					.setNegativeButton("取消", null).create();
			showDialog.setMessage(msg);
			showDialog.show();
		} else {
			MobclickAgent.onEvent(context, "relogin");
			Setting.getInstance(context).getLogin().setIsexit(true);
			DialogUtil.showOKDialog((Activity) context,"温馨提示", msg, alertListener);
		}
	}

	// 检查结果并提示返回的消息
	public boolean checkResult(String submitResult, Context context) {
		return checkResult(submitResult, context, true);
	}
	public String getMessage(String json){
		String result = null;
		// Returns null for empty or null input, for text fastjson cannot parse, and when msg is
		// absent.
		if ("".equals(json) || json == null) {
		} else {
			try {
				com.alibaba.fastjson.JSONObject resultJSON = com.alibaba.fastjson.JSONObject
						.parseObject(json);
				result = resultJSON.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}
	public boolean checkResult(String submitResult, Context context, Boolean isShowTip) {
		boolean result = false;
		try {
			if ("".equals(submitResult) || submitResult == null) {
				if (isShowTip) {
					String errormsg = "服务器连接失败,请确认您的网络连接是否正常!";
					ToastUtil.showMessage(context, errormsg);
				}
			} else {

				String resultmsg = JsonUtils.getString("result", submitResult);
				String msg = JsonUtils.getString("msg", submitResult);
				// msg is trimmed, so a whitespace-only message counts as empty and shows no toast.
				if (msg != null) {
					msg = msg.trim();
				}
				String isBacklogin = JsonUtils.getString("isBacklogin",
						submitResult);
				// isBacklogin is checked before result, so a response asking for relogin returns
				// false even when result is success, and its msg goes to the dialog instead of a
				// toast.
				if ("true".equalsIgnoreCase(isBacklogin)) {
					setShowbox(context, msg);
				} else if ("success".equalsIgnoreCase(resultmsg)) {
					if (!TextUtils.isEmpty(msg)) {
						if (isShowTip) {
							ToastUtil.showMessage(context, msg);
						}
					}
					result = true;
				} else {
					if (!TextUtils.isEmpty(msg)) {
						if (isShowTip) {
							ToastUtil.showMessage(context, msg);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
