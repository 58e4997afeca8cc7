/*
 * Fills the internal cache, files and external cache folders, runs the three cleaners, and checks
 * that each folder survives but is empty. The external cache must be left as it is while storage
 * is unmounted.
 */
package com.norviria.wlyxh100yjy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

	/**
	 * Each folder gets two entries, a subfolder holding a file and a top-level file, so the
	 * cleaners must empty nested folders too.
	 */
	private static void fill(File dir) throws IOException {
		new File(dir, "volley").mkdirs();
		assertTrue(new File(dir, "volley/entry").createNewFile());
		assertTrue(new File(dir, "page.html").createNewFile());
	}

	@Test
	public void emptiesTheCacheAndFilesFoldersButKeepsThem() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] dirs = { context.getCacheDir(), context.getFilesDir(), context.getExternalCacheDir() };
		for (File dir : dirs) {
			fill(dir);
		}

		DataCleanManager.cleanInternalCache(context);
		DataCleanManager.cleanFiles(context);
		DataCleanManager.cleanExternalCache(context);

		for (File dir : dirs) {
			assertTrue(dir.isDirectory());
			assertEquals(0, dir.list().length);
		}
	}

	@Test
	public void leavesTheExternalCacheAloneWhenStorageIsNotMounted() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File dir = context.getExternalCacheDir();
		fill(dir);
		// Storage is unmounted only after filling, so the folder exists with its files when the
		// cleaner runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		DataCleanManager.cleanExternalCache(context);

		// Both entries, volley and page.html, remain.
		assertEquals(2, dir.list().length);
	}
}
