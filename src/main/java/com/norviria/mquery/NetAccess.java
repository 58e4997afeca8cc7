/*
 * Sends form-encoded POST requests and image requests through one lazily created Volley
 * RequestQueue built on the application context. A NetAccess instance collects a flag, params, a
 * cache key and dialog settings through chained setters, then posts. The response body is decoded
 * with the charset from the response headers and given to the listener after any progress dialog
 * is dismissed. byCachePost also stores successful bodies in private SharedPreferences and hands
 * back the stored body on failure. Decoded images are kept in a static LRU cache. The last URL
 * requested for each ImageView is remembered, so late responses for a reused view are dropped.
 */
package com.norviria.mquery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * @ClassName: NetAccess
 * @Description: 网络请求工具: 以表单方式 POST 参数, 在主线程回调 NetAccessListener; 图片加载与缓存
 */
public class NetAccess {

	/**
	 * 请求完成回调, 在主线程执行
	 */
	public interface NetAccessListener {
		/**
		 * @param success 请求是否成功
		 * @param object  返回的内容, 失败时为 null (缓存请求失败时为上次缓存的内容)
		 * @param error   失败原因, 成功时为 null
		 * @param flag    请求时 setFlag 的标识
		 */
		void onAccessComplete(boolean success, String object, VolleyError error, String flag);
	}

	/**
	 * 内存图片缓存, 以 KB 计算大小, 最多占用可用内存的 1/8
	 */
	public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in kilobytes to match the cap: a 100x100 ARGB_8888 bitmap is
			// 40,000 bytes, counted as 39.
			return value.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}

	/**
	 * With a 256 MB heap limit the cap is 256*1024/8 = 32768 KB, which is 32 MB of bitmaps.
	 */
	public static BitmapCache mLruCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

	private static final String CACHE_NAME = "mquery_netaccess_cache";
	private static final String DEFAULT_DIALOG_MSG = "加载中...";
	private static final int TIMEOUT_MS = 20000;

	private static Context appContext;
	private static RequestQueue queue;
	/** 每个图片控件当前要显示的地址, 列表复用控件时旧请求的结果不再显示 */
	private static final Map<ImageView, String> imageUrls = new WeakHashMap<ImageView, String>();

	private Context context;
	private String flag = "";
	/**
	 * Starts as an empty map, so a request without setParams posts an empty form.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String cachekey;
	private String dialogMsg;
	private boolean dialogCancelable;
	private ProgressDialog dialog;

	public NetAccess(Context context) {
		this.context = context;
		init(context);
	}

	static synchronized void init(Context context) {
		if (context != null) {
			// The application context is preferred so the static queue and preferences do not hold
			// an Activity. The given context is used only when there is no application context.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	private static synchronized RequestQueue getQueue(Context context) {
		init(context);
		// The queue is built once and shared by every instance, on whichever application context
		// was stored first.
		if (queue == null) {
			queue = Volley.newRequestQueue(appContext);
		}
		return queue;
	}

	public static NetAccess request(Context context) {
		return new NetAccess(context);
	}

	/**
	 * 请求标识, 原样交给 onAccessComplete
	 */
	public NetAccess setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	/**
	 * POST 的表单字段; a field without a value (a user not yet logged in has no secretkey) is
	 * not sent.
	 */
	public NetAccess setParams(Map<String, String> params) {
		// Entries are copied into a new map, leaving out any with a null key or value, so later
		// changes to the caller's map do not reach the form.
		this.params = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				this.params.put(e.getKey(), e.getValue());
			}
		}
		return this;
	}

	/**
	 * byCachePost 保存返回内容所用的键, 不设时用请求地址
	 */
	public NetAccess setCachekey(String cachekey) {
		this.cachekey = cachekey;
		return this;
	}

	/**
	 * 请求期间显示进度框
	 */
	public NetAccess showDialog(boolean cancelable) {
		return showDialog(DEFAULT_DIALOG_MSG, cancelable);
	}

	public NetAccess showDialog(String msg, boolean cancelable) {
		this.dialogMsg = msg;
		this.dialogCancelable = cancelable;
		return this;
	}

	/**
	 * 以表单方式 POST, 完成后在主线程回调 listener
	 */
	public void byPost(String url, NetAccessListener listener) {
		post(url, null, listener);
	}

	/**
	 * 同 byPost; 成功时把返回内容存在缓存键下, 失败时把上次缓存的内容交给 listener
	 */
	public void byCachePost(String url, NetAccessListener listener) {
		// An empty cache key falls back to the URL, so different forms posted to one URL share one
		// cache entry.
		post(url, TextUtils.isEmpty(cachekey) ? url : cachekey, listener);
	}

	private void post(String url, final String key, final NetAccessListener listener) {
		// The dialog needs a context that is an Activity that is not finishing. With any other
		// context no dialog appears, even if showDialog was called.
		if (dialogMsg != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, dialogMsg, true, dialogCancelable);
		}
		// The form is captured now, so a setParams call after posting does not change this
		// request.
		final Map<String, String> form = params;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (key != null) {
							putCache(key, response);
						}
						complete(listener, true, response, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the body is the last cached response under key for
						// byCachePost. It is null for byPost, or when nothing was cached.
						complete(listener, false, key == null ? null : getCache(key), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String body;
				try {
					// The charset comes from the Content-Type header, with UTF-8 used when none is
					// named.
					body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					body = new String(response.data);
				}
				return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Volley's own HTTP cache is turned off; byCachePost relies on the SharedPreferences store
		// instead.
		request.setShouldCache(false);
		// A retry count of 0 means a single attempt with a 20 second timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		getQueue(context).add(request);
	}

	private void complete(NetAccessListener listener, boolean success, String body, VolleyError error) {
		// dialog is cleared afterwards, so a later completion on this instance finds nothing to
		// dismiss.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		if (listener != null) {
			listener.onAccessComplete(success, body, error, flag);
		}
	}

	private static SharedPreferences cachePrefs() {
		// Until init has run, the cache methods do nothing and reads return null.
		return appContext == null ? null : appContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}

	private static void putCache(String key, String body) {
		SharedPreferences sp = cachePrefs();
		if (sp != null) {
			// commit writes at once, so the stored body is saved before the listener runs.
			sp.edit().putString(key, body).commit();
		}
	}

	/**
	 * byCachePost 在 key 下保存的上次返回内容, 没有时为 null
	 */
	public static String getCache(String key) {
		SharedPreferences sp = cachePrefs();
		return sp == null ? null : sp.getString(key, null);
	}

	/**
	 * Bitmap 取 image 加载过的图片 (key 为图片地址), 其他类型取 byCachePost 保存的内容
	 */
	public static <T> T getCache(String key, Class<T> type) {
		if (type == Bitmap.class) {
			// type.cast throws ClassCastException when the stored value is not of the requested
			// type.
			return type.cast(mLruCache.getBitmap(key));
		}
		return type.cast(getCache(key));
	}

	/**
	 * 删除 key 下的缓存内容; key 为 null 时清空全部缓存 (包括内存中的图片)
	 */
	public static void clearCache(String key) {
		SharedPreferences sp = cachePrefs();
		if (key == null) {
			if (sp != null) {
				sp.edit().clear().commit();
			}
			// Clearing everything also empties the in-memory bitmaps. Removing a single key
			// touches only a stored response, never a bitmap.
			mLruCache.evictAll();
		} else if (sp != null) {
			sp.edit().remove(key).commit();
		}
	}

	/**
	 * 把地址为 url 的图片加载到 view
	 */
	public static void image(ImageView view, String url) {
		image(view, url, 0, 0);
	}

	/**
	 * 把地址为 url 的图片加载到 view: 加载期间显示 loadingRes, 失败时显示 errorRes (为 0 时不变)
	 */
	public static void image(final ImageView view, final String url, int loadingRes, final int errorRes) {
		if (view == null) {
			return;
		}
		// Recorded before any early return, so a pending request for an earlier URL no longer
		// updates this view.
		imageUrls.put(view, url);
		if (TextUtils.isEmpty(url)) {
			if (errorRes != 0) {
				view.setImageResource(errorRes);
			}
			return;
		}
		// A memory hit is shown at once, without the loading image.
		Bitmap cached = mLruCache.getBitmap(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingRes != 0) {
			view.setImageResource(loadingRes);
		}
		// A maxWidth and maxHeight of 0 decode the image at full size.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// Every response is cached, even when the view has since moved on to another URL.
				mLruCache.putBitmap(url, bitmap);
				// Compares with the view's latest URL, so a reused list row keeps the image of its
				// current item.
				if (url.equals(imageUrls.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorRes != 0 && url.equals(imageUrls.get(view))) {
					view.setImageResource(errorRes);
				}
			}
		});
		getQueue(view.getContext()).add(request);
	}
}
