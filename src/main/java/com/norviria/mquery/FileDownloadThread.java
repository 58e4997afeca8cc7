/*
 * Downloads a URL into a file on a background thread and reports to a Handler with message codes
 * for progress, finish, timeout and error. It can resume from a byte offset through an HTTP Range
 * header. start makes a new Thread over this Runnable each time. After an earlier run, start takes
 * the offset from the file's current length, so a later start continues where the file ends. run
 * sets the volatile finished flag before posting its final message, so a handler that gets that
 * message also sees isFinished as true.
 */
package com.norviria.mquery;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * @ClassName: FileDownloadThread
 * @Description: 在后台线程把 url 下载到文件, 可从 startpoint 字节处续传. 通过 handler 发送消息:
 * what 0 下载中 (arg1 为进度, 0 到 10000 表示 0% 到 100%), 1 完成, 2 网络超时, 3 出错.
 * 结束后可再次 start, 从文件已有的长度处续传.
 */
public class FileDownloadThread implements Runnable {
	private static final int PROGRESS = 0;
	private static final int FINISHED = 1;
	private static final int TIMEOUT = 2;
	private static final int ERROR = 3;
	private static final int TIMEOUT_MS = 20000;

	private final String url;
	private final File file;
	private final Handler handler;
	private int startpoint;
	private Thread thread;
	private volatile boolean finished;

	public FileDownloadThread(String url, File file, int startpoint, Handler handler) {
		this.url = url;
		this.file = file;
		this.startpoint = startpoint;
		this.handler = handler;
	}

	/**
	 * 开始下载; 正在下载时什么也不做
	 */
	public synchronized void start() {
		if (isAlive()) {
			return;
		}
		// thread is non-null only after a first start, so the startpoint given to the constructor
		// is used only for the first run.
		if (thread != null) {
			// 再次下载时从文件已有的长度处续传
			startpoint = file.exists() ? (int) file.length() : 0;
		}
		finished = false;
		thread = new Thread(this, "FileDownloadThread");
		thread.start();
	}

	/**
	 * 是否正在下载
	 */
	public synchronized boolean isAlive() {
		return thread != null && thread.isAlive();
	}

	/**
	 * 下载是否已结束 (完成或出错)
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		int what = FINISHED;
		int last = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (startpoint > 0) {
				conn.setRequestProperty("Range", "bytes=" + startpoint + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("HTTP " + code);
			}
			// 服务器不支持续传时从头下载
			long done = code == HttpURLConnection.HTTP_PARTIAL ? startpoint : 0;
			long length = conn.getContentLength();
			// total is -1 when the server sends no length, which turns progress messages off.
			long total = length < 0 ? -1 : done + length;
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// Progress is in hundredths of a percent: 500 of 2000 bytes gives
						// 500*10000/2000 = 2500, that is 25%. A message is sent only when this
						// value changes.
						int progress = (int) (done * 10000 / total);
						if (progress != last) {
							last = progress;
							send(PROGRESS, progress);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (SocketTimeoutException e) {
			what = TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			what = ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		finished = true;
		// On success arg1 is set to 10000 even when no length was known. On timeout or error it
		// carries the last progress reached.
		send(what, what == FINISHED ? 10000 : last);
	}

	private void send(int what, int arg1) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0));
		}
	}
}
