package com.norviria.wlyxh100yjy;

import android.app.Application;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * The app's Application (android:name in the manifest). It holds the OSS service that the
 * picture uploads go through. JPush is started by WelcomeActivity on each launch.
 */
public class XH100Application extends Application {

	private static OSSService oss;

	@Override
	public void onCreate() {
		super.onCreate();
		oss = OSSServiceProvider.getService();
	}

	public static OSSService getOss() {
		return oss;
	}
}
