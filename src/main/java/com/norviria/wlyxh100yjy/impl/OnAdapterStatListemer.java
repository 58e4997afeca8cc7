package com.norviria.wlyxh100yjy.impl;

import android.view.View;
import android.view.ViewGroup;

/**
 * Taps on a cell of the picture grid adapter (UpPicAdapter).
 */
public interface OnAdapterStatListemer {

	/** The cell's remove button: the picture at position goes. */
	void onRemove(ViewGroup viewGroup, View view, int position);

	void onItemClick(ViewGroup viewGroup, View view, int position);
}
