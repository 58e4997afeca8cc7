/*
 * Feeds SMSBroadcastReceiver.onReceive a hand-built SMS-received broadcast and collects each
 * string its listener gets: a plain text must give nothing, and a verification text must give one
 * message from which the code can be cut.
 */
package com.norviria.wlyxh100yjy.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {

	/** An SMS-DELIVER PDU from 10690000 with the text in UCS2. */
	private static byte[] pdu(String text) {
		// UTF-16BE gives the two-byte UCS2 form that the DCS byte below declares.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(8); // sender: 8 digits, unknown type
		out.write(0x81);
		out.write(new byte[] { 0x01, (byte) 0x96, 0x00, 0x00 }, 0, 4);
		out.write(0x00); // PID
		out.write(0x08); // DCS: UCS2
		out.write(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		// For UCS2 the length counts bytes and is written as one byte: the verification text's 25
		// characters give 50.
		out.write(body.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	private static Intent smsIntent(String text) {
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The extras are shaped as the platform's SMS broadcast carries them, an Object[] of
		// byte[] PDUs plus the format.
		intent.putExtra("pdus", new Object[] { pdu(text) });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	@Test
	public void passesOnlyAVerificationMessageFromWhichTheScreensTakeTheCode() {
		final List<String> received = new ArrayList<String>();
		SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
		receiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				received.add(message);
			}
		});

		receiver.onReceive(RuntimeEnvironment.getApplication(), smsIntent("明天八点开会"));
		assertEquals(0, received.size());

		String text = "【星河】您的验证码为482913（10分钟内有效）";
		receiver.onReceive(RuntimeEnvironment.getApplication(), smsIntent(text));
		assertEquals(1, received.size());
		// The cut takes what lies between 为 and the full-width bracket, so both marks must reach
		// the listener.
		String message = received.get(0);
		// What RegisterActivity and FindPwdActivity do with it.
		assertEquals("482913", message.substring(message.indexOf("为") + 1, message.indexOf("（")));
	}
}
