package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's own folders (what 清除缓存 clears). Each folder stays, only what is in it
 * goes, subfolders (such as the request cache's) included.
 */
public class DataCleanManager {

	/** /data/data/(package)/cache */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** /data/data/(package)/files */
	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	/** /mnt/sdcard/Android/data/(package)/cache, when external storage is mounted */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
