package com.norviria.wlyxh100yjy;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock (robolectric.properties names it): SystemClock.sleep on a worker thread
 * blocks for real, as on a phone, instead of moving Robolectric's clock at once. A worker that
 * paces itself by sleeping (the long connection's heartbeat loop) then keeps its pace. On the
 * main thread it moves the clock, as Robolectric does.
 */
@Implements(SystemClock.class)
public class HostSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
