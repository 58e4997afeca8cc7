/*
 * Puts a three-row XListView in an 800 px tall activity and drags it. Pull-down refresh and
 * pull-up load must each fire once per run, wait for stopRefresh or stopLoadMore before firing
 * again, and respect the enable switches.
 */
package com.norviria.wlyxh100yjy.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	/**
	 * These count the callbacks; JUnit makes a new instance per test, so each test starts at zero.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// Idling lays out the list before any drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger moved from fromY to toY in ten steps, then lifted.
	 */
	private void drag(float fromY, float toY) {
		// Ten moves 20 ms apart come first, then the lift; idling afterwards runs whatever the
		// list posted on release.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesOnceUntilStoppedAndNotWhenDisabled() {
		// A 30 px pull is too short to refresh, while 390 px is enough.
		drag(10, 40);
		assertEquals("a pull shorter than the header does not refresh", 0, refreshes);
		drag(10, 400);
		assertEquals(1, refreshes);
		drag(10, 400);
		assertEquals("no second refresh while one runs", 1, refreshes);
		list.stopRefresh();
		list.setPullRefreshEnable(false);
		drag(10, 400);
		assertEquals(1, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pullUpAtTheEndLoadsMoreOnlyWhenEnabled() {
		// Three rows fill little of 800 px, so the list is at its end and a 390 px upward drag
		// counts as a pull-up.
		drag(400, 10);
		assertEquals("load more starts off", 0, loads);
		list.setPullLoadEnable(true);
		drag(400, 10);
		assertEquals(1, loads);
		drag(400, 10);
		assertEquals("no second load while one runs", 1, loads);
		list.stopLoadMore();
		drag(400, 10);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
