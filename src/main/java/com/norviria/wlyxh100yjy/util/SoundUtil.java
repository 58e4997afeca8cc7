package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the alert sounds in res/raw (fall, low power, leaving the safe zone, watch off...).
 */
public class SoundUtil {

	/** Plays the raw sound resId once; the player is released when it ends. */
	public static void playById(Context context, int resId) {
		MediaPlayer player = MediaPlayer.create(context, resId);
		if (player == null) {
			LogUtil.showlog("SoundUtil: cannot play " + resId);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
