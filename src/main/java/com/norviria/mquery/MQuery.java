package com.norviria.mquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: MQuery
 * @Description: 控件操作工具: id 返回选中一个控件的 MQuery, 之后的调用都作用在那个控件上 (没有找到控件时不做任何事).
 * 未选中控件时 getView 返回根: 以 View 创建时是该 View, 以 Activity 创建时是窗口的 DecorView.
 */
public class MQuery {
	private Activity activity;
	private View root;
	private Context context;
	/** 为 true 时记住按 id 找到的控件, 下次不再查找 */
	private SparseArray<View> views;
	/** 是否由 id 选中了控件 */
	private boolean selected;
	private View view;
	private Mdb db;

	public MQuery(Activity activity) {
		this(activity, false);
	}

	/**
	 * @param cacheViews 为 true 时按 id 找到的控件会被记住
	 */
	public MQuery(Activity activity, boolean cacheViews) {
		this.activity = activity;
		this.context = activity;
		if (cacheViews) {
			views = new SparseArray<View>();
		}
		NetAccess.init(activity);
	}

	public MQuery(View root) {
		this(root, false);
	}

	/**
	 * @param cacheViews 为 true 时按 id 找到的控件会被记住
	 */
	public MQuery(View root, boolean cacheViews) {
		this.root = root;
		this.view = root;
		this.context = root.getContext();
		if (cacheViews) {
			views = new SparseArray<View>();
		}
		NetAccess.init(context);
	}

	private MQuery(MQuery from, View view) {
		this.activity = from.activity;
		this.root = from.root;
		this.context = from.context;
		this.views = from.views;
		this.selected = true;
		this.view = view;
	}

	/**
	 * 选中 id 对应的控件
	 */
	public MQuery id(int id) {
		View v = null;
		if (views != null) {
			synchronized (views) {
				v = views.get(id);
			}
		}
		if (v == null) {
			if (root != null) {
				v = root.findViewById(id);
			} else if (activity != null) {
				v = activity.findViewById(id);
			}
			if (v != null && views != null) {
				synchronized (views) {
					views.put(id, v);
				}
			}
		}
		return new MQuery(this, v);
	}

	/**
	 * 选中控件 view
	 */
	public MQuery id(View view) {
		return new MQuery(this, view);
	}

	/**
	 * 选中的控件 (没有找到时为 null); 未选中控件时为根
	 */
	public View getView() {
		if (!selected && view == null && activity != null) {
			return activity.getWindow().getDecorView();
		}
		return view;
	}

	public MQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	public MQuery text(int resid) {
		if (view instanceof TextView) {
			((TextView) view).setText(resid);
		}
		return this;
	}

	/**
	 * 控件的文字, 不是文字控件时为 null
	 */
	public String getText() {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text == null ? null : text.toString();
		}
		return null;
	}

	/**
	 * 控件去掉首尾空白的文字, 不是文字控件时为 null
	 */
	public String getTirmText() {
		String text = getText();
		return text == null ? null : text.trim();
	}

	public MQuery textColor(int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
		return this;
	}

	public MQuery textChanged(TextWatcher watcher) {
		if (view instanceof TextView) {
			((TextView) view).addTextChangedListener(watcher);
		}
		return this;
	}

	public MQuery CompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		if (view instanceof TextView) {
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
		return this;
	}

	/**
	 * 设置文字四周的图片; 没有设置大小的图片使用其原始大小
	 */
	public MQuery CompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (view instanceof TextView) {
			for (Drawable d : new Drawable[] { left, top, right, bottom }) {
				if (d != null && d.getBounds().isEmpty()) {
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				}
			}
			((TextView) view).setCompoundDrawables(left, top, right, bottom);
		}
		return this;
	}

	public MQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	public MQuery enabled(boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
		return this;
	}

	public MQuery background(int resid) {
		if (view != null) {
			view.setBackgroundResource(resid);
		}
		return this;
	}

	public MQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public MQuery longclicked(View.OnLongClickListener listener) {
		if (view != null) {
			view.setOnLongClickListener(listener);
		}
		return this;
	}

	/**
	 * 模拟点击控件
	 */
	public MQuery click() {
		if (view != null) {
			view.performClick();
		}
		return this;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MQuery itemClicked(AdapterView.OnItemClickListener listener) {
		if (view instanceof AdapterView) {
			((AdapterView) view).setOnItemClickListener(listener);
		}
		return this;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MQuery adapter(Adapter adapter) {
		if (view instanceof AdapterView) {
			((AdapterView) view).setAdapter(adapter);
		}
		return this;
	}

	public MQuery checked(boolean checked) {
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(checked);
		}
		return this;
	}

	public boolean isChecked() {
		return view instanceof CompoundButton && ((CompoundButton) view).isChecked();
	}

	public MQuery image(int resid) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resid);
		}
		return this;
	}

	public MQuery image(Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}
		return this;
	}

	/**
	 * 加载网络图片, 见 NetAccess.image
	 */
	public MQuery image(String url) {
		return image(url, 0, 0);
	}

	public MQuery image(String url, int loadingRes, int errorRes) {
		if (view instanceof ImageView) {
			NetAccess.image((ImageView) view, url, loadingRes, errorRes);
		}
		return this;
	}

	/**
	 * 控件当前的画面, 控件还没有大小时为 null
	 */
	public Bitmap getViewbitmap() {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public NetAccess request() {
		return NetAccess.request(context);
	}

	public UiThread uithread() {
		return UiThread.init(context);
	}

	/**
	 * 应用自己的数据库
	 */
	public Mdb db() {
		if (db == null) {
			db = new Mdb(context);
		}
		return db;
	}

	/**
	 * 目录 path 下名为 name 的数据库文件
	 */
	public Mdb db(String path, String name) {
		return new Mdb(context, path, name);
	}
}
