package com.norviria.wlyxh100yjy.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashLayoutTest {

	private SplashLayout splash;

	/**
	 * A horizontal swipe from fromX to toX taking durationMs.
	 */
	private void swipe(float fromX, float toX, long durationMs) {
		long t = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10;
			splash.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs * i / 10,
					MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void reportsThePageASwipeOrSnapGoesTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		splash = new SplashLayout(activity);
		for (int i = 0; i < 3; i++) {
			splash.addView(new View(activity));
		}
		activity.setContentView(splash, new ViewGroup.LayoutParams(480, 800));
		shadowOf(Looper.getMainLooper()).idle();
		final List<Integer> pages = new ArrayList<Integer>();
		splash.setOnViewChangeListener(new SplashLayout.OnViewChangeListener() {
			@Override
			public void onViewChange(int view) {
				pages.add(view);
			}
		});

		// slow and short: back to the page it started on
		swipe(400, 300, 1000);
		// slow past half the width: the next page
		swipe(400, 100, 1000);
		// fast but short: a fling to the previous page
		swipe(100, 160, 50);
		splash.snapToScreen(2);
		// past the last page: clamped
		splash.snapToScreen(7);
		assertEquals("[0, 1, 0, 2, 2]", pages.toString());
	}
}
