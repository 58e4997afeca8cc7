/*
 * Checks the mobile number rule and string2int's fallback to a default. It also checks that
 * ToastUtil.showMessage, called off the main thread, shows its toast only once the main looper
 * runs.
 */
package com.norviria.wlyxh100yjy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StringAndToastUtilTest {

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		assertTrue(StringUtil.isMobileNumber("13800138000"));
		assertTrue(StringUtil.isMobileNumber("19912345678"));
		// A second digit of 2 falls outside the 3 to 9 range.
		assertFalse(StringUtil.isMobileNumber("12800138000"));
		assertFalse(StringUtil.isMobileNumber("1380013800"));
		assertFalse(StringUtil.isMobileNumber("138001380001"));
		assertFalse(StringUtil.isMobileNumber(null));
	}

	@Test
	public void string2intFallsBackToTheDefault() {
		// Leading blanks are tolerated; unparsable or null text gives the default.
		assertEquals(9000, StringUtil.string2int(" 9000", 8089));
		assertEquals(8089, StringUtil.string2int("x", 8089));
		assertEquals(8089, StringUtil.string2int(null, 8089));
	}

	@Test
	public void aToastFromAWorkerThreadShowsOnTheMainThread() throws Exception {
		Thread worker = new Thread() {
			@Override
			public void run() {
				ToastUtil.showMessage(RuntimeEnvironment.getApplication(), "错误!");
			}
		};
		worker.start();
		worker.join();
		// The worker has finished, yet no toast exists: the toast shows only when the main looper
		// is idled.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("错误!", ShadowToast.getTextOfLatestToast());
	}
}
