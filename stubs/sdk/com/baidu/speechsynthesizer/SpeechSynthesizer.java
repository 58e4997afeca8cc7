// Stand-in for the Baidu speech SDK's SpeechSynthesizer: speaks nothing; speak reports success.
package com.baidu.speechsynthesizer;

import android.content.Context;

public class SpeechSynthesizer {

	public SpeechSynthesizer(Context context) {
	}

	/**
	 * Returns 0, the SDK's code for a text accepted for speaking.
	 */
	public int speak(String text) {
		return 0;
	}
}
