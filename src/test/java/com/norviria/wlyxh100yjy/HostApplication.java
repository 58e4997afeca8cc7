package com.norviria.wlyxh100yjy;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's Application as the host phone starts it (robolectric.properties names it): its
 * external storage is mounted before any of the app's code reads it.
 */
public class HostApplication extends XH100Application {
	@Override
	protected void attachBaseContext(Context base) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.attachBaseContext(base);
	}
}
