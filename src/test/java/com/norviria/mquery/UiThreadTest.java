/*
 * Checks UiThread's timing and threading under Robolectric's paused main looper: the worker starts
 * only after the run delay of main-looper time, returns its value on its own thread, and that
 * value reaches runInUi on the main thread only after the callback delay. Only the main-looper
 * clock is moved by the test; the worker itself runs in real time, so latches and polling bridge
 * the two.
 */
package com.norviria.mquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UiThreadTest {

	@Test
	public void workerResultReachesRunInUiOnMainThreadAfterDelays() throws Exception {
		final CountDownLatch worked = new CountDownLatch(1);
		// One-element arrays let the anonymous callback hand values back, since captured locals
		// must be final.
		final Thread[] threads = new Thread[2];
		final Object[] result = new Object[1];
		final boolean[] publish = { true };
		UiThread.init(RuntimeEnvironment.getApplication()).setFlag("square").setObject(7)
				.setRunDelay(1000).setCallBackDelay(500).start(new UiThread.UIThreadEvent() {
					@Override
					public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
						threads[0] = Thread.currentThread();
						worked.countDown();
						// 7 * 7, so "square:49".
						return flag + ":" + ((Integer) obj * (Integer) obj);
					}

					@Override
					public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
						threads[1] = Thread.currentThread();
						result[0] = obj;
						publish[0] = ispublish;
					}
				});
		ShadowLooper main = shadowOf(Looper.getMainLooper());

		// The worker waits for the run delay.
		main.idleFor(Duration.ofMillis(999));
		// 200 ms of real time gives a worker started too early the chance to count down.
		assertFalse(worked.await(200, TimeUnit.MILLISECONDS));
		main.idleFor(Duration.ofMillis(1));
		assertTrue(worked.await(5, TimeUnit.SECONDS));

		// Its result reaches runInUi only after the callback delay.
		long end = System.currentTimeMillis() + 5000;
		// Wait until the worker has posted its callback onto the main looper; moving the clock
		// before that post would let the 499 ms pass unseen.
		while (main.getNextScheduledTaskTime().isZero() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		main.idleFor(Duration.ofMillis(499));
		assertNull(threads[1]);
		main.idleFor(Duration.ofMillis(1));
		assertEquals("square:49", result[0]);
		assertFalse(publish[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		assertNotSame(threads[1], threads[0]);
	}
}
