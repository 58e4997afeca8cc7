/*
 * Converts dp to pixels and returns the display's metrics.
 */
package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds before truncation: 10 dp at density 1.5 gives 15.5, which becomes
		// 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static DisplayMetrics getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
