package com.norviria.wlyxh100yjy;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants: the app's folders on external storage (WelcomeActivity makes them) and the
 * camera library's state.
 */
public class Global {

	/** Whether external storage was mounted when the app started; the app needs it. */
	public static final boolean HASSDCARD = Environment.MEDIA_MOUNTED
			.equals(Environment.getExternalStorageState());

	/** The app's folder; downloaded updates and the city database go here. */
	public static final String APPPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/XH100";
	/** Downloaded pages, pictures and video snapshots. */
	public static final String CACHEPATH = APPPATH + "/cache";
	/** Recorded voice messages. */
	public static final String AUDIORECORDER = APPPATH + "/audio";
	/** LogUtil.logToFile's files. */
	public static final String LOGPATH = APPPATH + "/log";
	/** Taken and saved pictures, and the copies made for upload. */
	public static final String PICTURE = APPPATH + "/picture";

	/** The icon font of the search boxes' hints (\uf002 is its magnifier). */
	private static final String FONT_ASSET = "fontawesome-webfont.ttf";

	private static Typeface font;

	/**
	 * The icon font, loaded once from the assets. Without that asset the search hints fall back
	 * to the default face (the magnifier then shows as a missing glyph).
	 */
	public static synchronized Typeface getFont(Context context) {
		if (font == null) {
			try {
				font = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
			} catch (RuntimeException e) {
				font = Typeface.DEFAULT;
			}
		}
		return font;
	}

	/**
	 * State of the JNM camera library (JNMLib_JNI).
	 */
	public static class JNM {
		/** The cameras of the last device list the library wrote. */
		public static List<DeviceInfo> DEV_INFOS = new ArrayList<DeviceInfo>();
		/** Where the library writes the device list (XML) that PullParseXML reads. */
		public static final String DEVICELIST_PASTH = CACHEPATH + "/devlist.xml";
		/** Stream opened for playing: 1, the sub stream, small enough for a phone. */
		public static final int SYS_STREAM_TYPE = 1;
	}
}
