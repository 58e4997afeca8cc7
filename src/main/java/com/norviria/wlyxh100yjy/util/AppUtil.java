package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's own version, as the manifest gives it.
 */
public class AppUtil {

	public static int getselfVersionCode(Context context) {
		PackageInfo info = getSelfInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getselfVersionName(Context context) {
		PackageInfo info = getSelfInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getSelfInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Cannot happen for the app's own package.
			e.printStackTrace();
			return null;
		}
	}
}
