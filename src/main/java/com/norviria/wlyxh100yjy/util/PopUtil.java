/*
 * Builds two popup windows that differ only in the layout they inflate. Each one wraps its
 * content, is focusable and closes on a touch outside it, and the caller must still position and
 * show it.
 */
package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norviria.wlyxh100yjy.R;

public class PopUtil {

	public static PopupWindow getLikePop(Context ctx) {
		View popview = LayoutInflater.from(ctx).inflate(
				R.layout.pop_circlelike, null);
		PopupWindow pop = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// The background drawable lets the window detect outside touches so that
		// setOutsideTouchable can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		return pop;
	}
	
	public static PopupWindow getVideoListPop(Context ctx) {
		View popview = LayoutInflater.from(ctx).inflate(
				R.layout.pop_videolist, null);
		PopupWindow pop = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		return pop;
	}

}
