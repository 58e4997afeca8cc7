/*
 * Holds a RecordButton for 400 ms and then for 1500 ms. Only the longer recording must reach the
 * listener, and the shorter one's file must be deleted.
 */
package com.norviria.wlyxh100yjy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordButtonTest {

	/**
	 * The hold's length is the gap between the DOWN and UP event times; both events are sent at
	 * once.
	 */
	private void hold(RecordButton button, long ms) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void keepsARecordingOfASecondOrMoreAndDeletesAShorterOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordButton button = new RecordButton(activity);
		final List<String> kept = new ArrayList<String>();
		button.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				kept.add(audioPath);
			}
		});
		File dir = new File(activity.getCacheDir(), "audio");

		File shortFile = new File(dir, "1.3gp");
		// The short file is created beforehand so its deletion can be seen.
		dir.mkdirs();
		shortFile.createNewFile();
		button.setSavePath(shortFile.getPath());
		hold(button, 400);
		assertEquals(0, kept.size());
		assertFalse(shortFile.exists());

		// The second path is left uncreated, and the listener must get it exactly as set.
		File longFile = new File(dir, "2.3gp");
		button.setSavePath(longFile.getPath());
		hold(button, 1500);
		assertEquals("[" + longFile.getPath() + "]", kept.toString());
	}
}
