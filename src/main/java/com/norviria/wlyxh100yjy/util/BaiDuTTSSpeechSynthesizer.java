package com.norviria.wlyxh100yjy.util;

import android.content.Context;

import com.baidu.speechsynthesizer.SpeechSynthesizer;

/**
 * Holds the Baidu speech synthesizer made for a context; callers speak through it.
 */
public class BaiDuTTSSpeechSynthesizer {

	private SpeechSynthesizer speechSynthesizer;

	public BaiDuTTSSpeechSynthesizer(Context context) {
		speechSynthesizer = new SpeechSynthesizer(context);
	}

	public SpeechSynthesizer getSpeechSynthesizer() {
		return speechSynthesizer;
	}
}
