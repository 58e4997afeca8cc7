/*
 * Builds a row of six password boxes that accept only the digits 0 to 9, and starts with only the
 * first box enabled. A text watcher on each box moves the focus: a box that gets one character
 * enables and focuses the next box, and a box that becomes empty focuses the previous one. Longer
 * text, such as a paste, is spread one character per box. A key listener also steps back when a
 * key event arrives on an empty box. getText joins whatever the boxes hold, in order.
 */
package com.norviria.wlyxh100yjy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norviria.wlyxh100yjy.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PassworldTextView extends LinearLayout {
	private Context mcontext;
	/**
	 * Fixes both the number of boxes built and the last index that forward moves may reach.
	 */
	private static final int PWDLENGTH = 6;
	/**
	 * Each instance keeps its own list, which getText and every box listener read.
	 */
	private List<EditText> views;

	public PassworldTextView(Context context) {
		super(context);
		init(context);
	}

	public PassworldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PassworldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Boxes that are still empty add nothing, so the result can be shorter than six characters.
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (EditText edt : views) {
			sb.append(edt.getText().toString());
		}
		return sb.toString();
	}

	private void init(Context context) {
		mcontext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		// Clears any existing children so that the row holds only the boxes built below, in list
		// order.
		removeAllViews();
		views = new ArrayList<EditText>();
		for (int i = 0; i < PWDLENGTH; i++) {
			// Copied into a final local so that each listener knows its own box's position and can
			// reach its neighbours through views.
			final int index = i;
			final EditText tv = new EditText(mcontext);
			// The later boxes stay disabled until reSet enables them, so the user cannot tap
			// ahead.
			if (i != 0) {
				tv.setEnabled(false);
			}
			tv.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1f));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.bg_edittext_normal);
			// Rejects every key except the ten digits. getInputType asks the input method for
			// number input.
			tv.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
				}
			});
			views.add(tv);
			tv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// The box was cleared, so focus goes back to the previous box; the first box
					// has no previous box and keeps focus.
					if (editable.toString().equals("")) {
						if (index > 0) {
							EditText edt = views.get(index - 1);
							reSet(edt);
						}
					} else if (editable.length() == 1) {
						if (editable.length() == 1) {
							if (index < views.size() - 1) {
								EditText edt = views.get(index + 1);
								reSet(edt);
							}
						}
					} else {
						// Pasted text: spread one digit per box
						EditText edt = null;
						// Characters that run past the last box are dropped. For example, four
						// characters entered in the box at index 4 fill boxes 4 and 5, and then
						// focus moves to box 5.
						for (int i = 0; i < editable.length(); i++) {
							if (index + i < views.size()) {
								edt = views.get(index + i);
								edt.setText(editable.subSequence(i, i + 1));
							}
						}
						if (edt != null) {
							reSet(edt);
						}
					}

				}

			});
			// Returning false lets the box still handle the key. A delete on an already empty box
			// therefore moves focus back one box.
			tv.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					EditText edt = (EditText) v;
					if (edt.getText().length() == 0) {
						if (index > 0) {
							EditText edt1 = views.get(index - 1);
							reSet(edt1);
						}
					}
					return false;
				}
			});
			addView(tv);
		}
	}

	/**
	 * Puts the caret after any existing digit, so the next key replaces nothing in the middle.
	 */
	private void reSet(EditText edt) {
		edt.setEnabled(true);
		edt.requestFocus();
		edt.setSelection(edt.length());
	}
}
