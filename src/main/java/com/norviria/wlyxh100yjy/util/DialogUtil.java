package com.norviria.wlyxh100yjy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * A two-button dialog, not yet shown. The left button (negative) comes first in the
	 * arguments, but the positive listener comes before the negative one. A null listener only
	 * closes the dialog.
	 */
	public static AlertDialog createDialog(Context context, String title, String message,
			String negativeText, String positiveText,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(negativeText, negativeListener)
				.setPositiveButton(positiveText, positiveListener).create();
	}

	/**
	 * Shows a dialog with one OK button. It cannot be cancelled, so the caller's listener (a
	 * forced update, a logout, closing the screen) is what the user gets.
	 */
	public static void showOKDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Shows a 确定/取消 dialog; 取消 only closes it. */
	public static void showYNDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener yesListener) {
		showYNDialog(activity, title, message, yesListener, null);
	}

	public static void showYNDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		createDialog(activity, title, message, "取消", "确定", yesListener, noListener).show();
	}
}
