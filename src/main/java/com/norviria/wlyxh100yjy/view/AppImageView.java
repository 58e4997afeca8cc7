/*
 * Image view that carries an extra object tag, separate from the standard View tag, plus an empty
 * plug-in hook.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 
 * @ClassName: AppImageView
 * @Description: 带自定义标记的图片控件
 */
public class AppImageView extends ImageView implements ViewPulginInterface {
	/**
	 * A free-form payload, read and written only through getMytag and setMytag.
	 */
	private Object mytag;

	public AppImageView(Context context) {
		super(context);
		init(context);
	}

	public AppImageView(Context context, AttributeSet attrs) {
		// Delegates with defStyleAttr 0 so that init runs once.
		this(context, attrs, 0);
	}

	public AppImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		loadPlug();
	}

	/*
	 * 加载组建的相关外挂
	 */
	@Override
	public void loadPlug() {
	}

	public Object getMytag() {
		return mytag;
	}

	public void setMytag(Object mytag) {
		this.mytag = mytag;
	}

}
