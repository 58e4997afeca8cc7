package com.norviria.wlyxh100yjy.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * Date picker whose chosen date goes to the positive listener only when the user confirms, never
 * on cancel or when the dialog is just closed.
 */
public class AppPickerDialog extends DatePickerDialog {

	private OnDateSetListener positiveListener;

	public AppPickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setOnPositiveListener(OnDateSetListener listener) {
		positiveListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (which == BUTTON_POSITIVE && positiveListener != null) {
			DatePicker picker = getDatePicker();
			picker.clearFocus();
			positiveListener.onDateSet(picker, picker.getYear(), picker.getMonth(),
					picker.getDayOfMonth());
		}
	}
}
