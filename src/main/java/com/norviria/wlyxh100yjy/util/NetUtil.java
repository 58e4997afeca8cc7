package com.norviria.wlyxh100yjy.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	/**
	 * Downloads url into the file path, on the calling thread (callers are on worker threads).
	 * A failed download leaves no file, since callers take an existing file as the cached copy.
	 *
	 * @return whether the file was written
	 */
	public static boolean downFile(String url, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.showlog("downFile " + url + ": HTTP " + conn.getResponseCode());
				return false;
			}
			FileUtil.copy(conn.getInputStream(), new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			LogUtil.showlog("downFile " + url + ": " + e.getMessage());
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
