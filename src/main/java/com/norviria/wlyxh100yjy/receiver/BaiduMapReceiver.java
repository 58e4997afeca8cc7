package com.norviria.wlyxh100yjy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;

/**
 * The Baidu map SDK's error broadcasts, which WelcomeActivity registers it for: the key check
 * failed, or the SDK had no network. Either way the map will not load, so the user is told.
 */
public class BaiduMapReceiver extends BroadcastReceiver {

	/** The map SDK's action for a failed key check. */
	public static final String ACTION_PERMISSION_CHECK_ERROR = "permission check error";
	/** The map SDK's action for a network error. */
	public static final String ACTION_NETWORK_ERROR = "network error";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.showlog("BaiduMapReceiver: " + action);
		if (ACTION_PERMISSION_CHECK_ERROR.equals(action)) {
			ToastUtil.showMessage(context, "地图key验证出错，地图无法使用");
		} else if (ACTION_NETWORK_ERROR.equals(action)) {
			ToastUtil.showMessage(context, "网络出错，地图无法加载");
		}
	}
}
