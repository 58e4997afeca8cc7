package com.norviria.wlyxh100yjy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.norviria.wlyxh100yjy.util.LogUtil;

/**
 * Registered by the register and reset-password screens for incoming SMS while they wait for
 * the verification code. A message of the form "...验证码为123456（...）..." goes to the listener
 * whole; the screen takes the code from between 为 and （. Any other message is left alone.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	private MessageListener listener;

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		// A long message arrives in parts.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		String text = body.toString();
		LogUtil.showlog("SMS received: " + text);
		if (listener != null && isCodeMessage(text)) {
			listener.onReceived(text);
		}
	}

	/** Whether the text has a code between 为 and a later （, as the screens read it. */
	private static boolean isCodeMessage(String text) {
		int start = text.indexOf("为");
		int end = text.indexOf("（");
		return start != -1 && end > start + 1;
	}
}
