/*
 * Lays out a 270 px tall MyLetterAlistView, drags a finger down it and off both ends, and checks
 * which letters the listener hears.
 */
package com.norviria.wlyxh100yjy.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLetterAlistViewTest {

	@Test
	public void reportsTheLetterUnderTheFingerOnceEachTimeItChanges() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyLetterAlistView view = new MyLetterAlistView(activity);
		// 27 rows ("#" and A-Z) of 10 px
		activity.setContentView(view, new ViewGroup.LayoutParams(30, 270));
		// Idling lets the view be laid out at its 270 px height before touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> letters = new ArrayList<String>();
		view.setOnTouchingLetterChangedListener(new MyLetterAlistView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		long t = SystemClock.uptimeMillis();
		// 5 is row 0 (#) and 15 is row 1 (A). 18 is still row 1, so nothing is reported. 1000,
		// past the bottom, clamps to Z, and -50, above the top, clamps to #.
		float[] ys = { 5, 15, 18, 1000, -50 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		// Lifting the finger reports nothing further.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, -50, 0));
		assertEquals("[#, A, Z, #]", letters.toString());
	}
}
