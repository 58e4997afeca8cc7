package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsUtil {

	/** Sends content to the number as a text message, in as many parts as it needs. */
	public static void sendSms(Context context, String number, String content) {
		SmsManager manager = SmsManager.getDefault();
		ArrayList<String> parts = manager.divideMessage(content);
		manager.sendMultipartTextMessage(number, null, parts, null, null);
	}
}
