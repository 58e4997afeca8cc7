package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norviria.wlyxh100yjy.impl.OnSizeChangedListener;

/**
 * A LinearLayout that reports its size changes, which the screens read to tell the soft keyboard
 * opening (height shrinks) from closing (height grows).
 */
public class AppLinearLayout extends LinearLayout {

	private OnSizeChangedListener mListener;

	public AppLinearLayout(Context context) {
		super(context);
	}

	public AppLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
