package com.norviria.wlyxh100yjy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.norviria.wlyxh100yjy.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures as files, strings and downloads. The network methods block: callers run them on
 * worker threads.
 */
public class PhotoEditor {

	/**
	 * Writes the bitmap to file as a JPEG (the uploads send it as image/jpeg).
	 *
	 * @return whether the file was written
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, File file) {
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The bitmap as a JPEG in Base64 on one line, as a form field carries it. */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/** Downloads and decodes the picture at url; null when that fails. */
	public static Bitmap getNetBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.showlog("getNetBitmap " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The picture at url, from the file cache in Global.CACHEPATH when it is there (the same
	 * MD5-named file LoadImageFrameLayout keeps), else downloaded into it.
	 */
	public static Bitmap getNetBitmapWithCache(String url) {
		File file = new File(Global.CACHEPATH, Md5.MD5(url) + ".img");
		if (!file.exists() && !NetUtil.downFile(url, file.getAbsolutePath())) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// Not a picture: drop it, so the next call downloads again.
			file.delete();
		}
		return bitmap;
	}
}
