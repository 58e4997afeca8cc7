package com.norviria.wlyxh100yjy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies the asset assetName to dirPath/fileName, making dirPath if needed.
	 *
	 * @return whether the whole asset was written
	 */
	public static boolean AssetsFilecopy(Context context, String assetName, String dirPath,
			String fileName) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			try (InputStream in = context.getAssets().open(assetName)) {
				copy(in, new FileOutputStream(file));
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass the callers' exists() check later.
			file.delete();
			return false;
		}
	}

	/**
	 * Copies the file from onto the file to.
	 *
	 * @return whether the copy was made
	 */
	public static boolean CopySdcardFile(File from, File to) {
		try {
			try (FileInputStream in = new FileInputStream(from)) {
				copy(in, new FileOutputStream(to));
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			to.delete();
			return false;
		}
	}

	/**
	 * The file system path of a picked file: a file uri gives its path, a content uri the
	 * media store's data column. Null when there is none.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	/** Copies in to out and closes both. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
