package com.norviria.wlyxh100yjy.util;

import android.util.Log;

import com.norviria.wlyxh100yjy.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging for the whole app. isDebug also switches JPush's debug mode and the debug-only long
 * presses, so it is the one switch for a debug build.
 */
public class LogUtil {

	public static boolean isDebug = true;

	private static final String TAG = "XH100";

	public static void showlog(String msg) {
		if (isDebug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * Appends an entry to the day's file in Global.LOGPATH, debug build or not: it keeps what the
	 * app could not handle (such as a push it could not parse) for later reading.
	 */
	public static void logToFile(String title, String message, String extras) {
		Date now = new Date();
		File dir = new File(Global.LOGPATH);
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("HH:mm:ss").format(now) + " " + title
					+ "\nmessage:" + message + "\nextras:" + extras + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
