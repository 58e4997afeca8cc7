package com.norviria.wlyxh100yjy.impl;

/**
 * A layout's size change, as View.onSizeChanged gives it (a shrinking height means the soft
 * keyboard opened).
 */
public interface OnSizeChangedListener {

	void onSizeChanged(int w, int h, int oldw, int oldh);
}
