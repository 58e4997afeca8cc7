/*
 * Runs a task's runInThread on a shared cached thread pool and hands the result to runInUi on the
 * main looper. A start delay, a callback delay and a progress dialog shown meanwhile are optional.
 * A UiThread instance holds the flag, argument, delays, dialog and event for a start. Its
 * Publisher lets the worker post progress calls to runInUi on the main thread.
 */
package com.norviria.mquery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * @ClassName: UiThread
 * @Description: 后台任务工具: runInThread 在工作线程执行, 其结果再交给主线程的 runInUi
 */
public class UiThread {

	/**
	 * 任务回调
	 */
	public interface UIThreadEvent {
		/**
		 * 在工作线程执行, 返回值交给 runInUi
		 */
		Object runInThread(String flag, Object obj, Publisher publisher);

		/**
		 * 在主线程执行: ispublish 为 true 时是 publish 发布的进度, 为 false 时是任务的结果
		 */
		void runInUi(String flag, Object obj, boolean ispublish, float progress);
	}

	/**
	 * 工作线程用来向主线程发布进度
	 */
	public class Publisher {
		/**
		 * 在主线程调用 runInUi(flag, obj, true, progress)
		 */
		public void publish(final Object obj, final float progress) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					event.runInUi(flag, obj, true, progress);
				}
			});
		}
	}

	/**
	 * A cached pool creates threads on demand and reuses idle ones, so tasks started at the same
	 * time do not wait for each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UiThread");
			// 工作线程不阻止进程退出
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so every post from a worker runs on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Context context;
	private String flag = "";
	private Object object;
	private long runDelay;
	private long callBackDelay;
	private String dialogMsg;
	private boolean dialogCancelable;
	private ProgressDialog dialog;
	private UIThreadEvent event;

	public UiThread(Context context) {
		this.context = context;
	}

	public static UiThread init(Context context) {
		return new UiThread(context);
	}

	/**
	 * 任务标识, 原样交给 runInThread 和 runInUi
	 */
	public UiThread setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	/**
	 * 交给 runInThread 的参数
	 */
	public UiThread setObject(Object object) {
		this.object = object;
		return this;
	}

	/**
	 * 开始后等待多少毫秒才执行 runInThread
	 */
	public UiThread setRunDelay(long runDelay) {
		this.runDelay = runDelay;
		return this;
	}

	/**
	 * runInThread 完成后等待多少毫秒才执行 runInUi
	 */
	public UiThread setCallBackDelay(long callBackDelay) {
		this.callBackDelay = callBackDelay;
		return this;
	}

	/**
	 * 任务执行期间显示进度框, 任务结果交给 runInUi 前关闭
	 */
	public UiThread showDialog(String msg, boolean cancelable) {
		this.dialogMsg = msg;
		this.dialogCancelable = cancelable;
		return this;
	}

	public void start(UIThreadEvent event) {
		this.event = event;
		if (dialogMsg != null) {
			Runnable show = new Runnable() {
				@Override
				public void run() {
					if (context instanceof Activity && !((Activity) context).isFinishing()) {
						dialog = ProgressDialog.show(context, null, dialogMsg, true, dialogCancelable);
					}
				}
			};
			// The dialog is created on the main thread, so callers on other threads post it
			// instead.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				show.run();
			} else {
				handler.post(show);
			}
		}
		if (runDelay > 0) {
			// The delay runs on the main handler, and only then is the work queued to the pool.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					executor.execute(work);
				}
			}, runDelay);
		} else {
			executor.execute(work);
		}
	}

	private final Runnable work = new Runnable() {
		@Override
		public void run() {
			Object result = null;
			try {
				// A thrown exception is printed, and runInUi still runs with null as obj, so null
				// can mean failure.
				result = event.runInThread(flag, object, new Publisher());
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Object data = result;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The dialog is closed just before the result is handed over.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// The final call passes ispublish as false and progress as 1.
					event.runInUi(flag, data, false, 1f);
				}
			}, callBackDelay);
		}
	};
}
