// Stand-in for the Umeng update SDK's UmengUpdateAgent: the update service can't be had here.
// The newest version that it offers is set in system properties (none set: nothing newer):
//   umeng.update.versionCode  its version code, a number
//   umeng.update.versionName  its name
//   umeng.update.notes        what it changes
//   umeng.update.url          where it is downloaded
// A check compares that code with the app's own and tells the listener, on the main thread:
// status 0 with the offered version when it is newer, else 1.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final String VERSION_CODE = "umeng.update.versionCode", VERSION_NAME = "umeng.update.versionName",
			NOTES = "umeng.update.notes", URL = "umeng.update.url";
	private static final int STATUS_UPDATE = 0, STATUS_NO_UPDATE = 1;

	private static volatile UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		int own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			own = 0;
		}
		String offered = System.getProperty(VERSION_CODE);
		final UpdateResponse response = offered != null && Integer.parseInt(offered) > own
				? new UpdateResponse(System.getProperty(VERSION_NAME), System.getProperty(NOTES), System.getProperty(URL))
				: null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(response == null ? STATUS_NO_UPDATE : STATUS_UPDATE, response);
			}
		});
	}

	/**
	 * The offered version and its notes; 立即更新 hands its download address to the phone.
	 */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.versionName).setMessage(response.notes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
