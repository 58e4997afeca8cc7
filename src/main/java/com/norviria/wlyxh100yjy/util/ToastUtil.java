package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Some callers are on worker threads (runInThread), and a Toast needs the main
 * looper, so those are posted to it.
 */
public class ToastUtil {

	private static Handler handler;

	public static void showMessage(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId));
	}

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
