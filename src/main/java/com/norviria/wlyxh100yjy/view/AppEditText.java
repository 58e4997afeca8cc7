/*
 * Text input that enforces a settable maximum length by trimming characters after each edit, and
 * exposes a plug-in hook that is empty here.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 
 * @ClassName: AppEditText 
 * @Description: 自定义输入框，支持最大长度限制
 */
public class AppEditText extends EditText implements ViewPulginInterface{

	/**
	 * Integer.MAX_VALUE means no limit until setMaxLenght is called.
	 */
	private int maxLength = Integer.MAX_VALUE;
	int selectionStart;
	int selectionEnd;

	public AppEditText(Context context) {
		super(context);
		init(context);
	}
	
	public AppEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The initial text goes back through setText before the watcher is attached, so it is not
		// trimmed.
		setText(getText());
		loadPlug();
		super.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				// 超出最大长度时删除光标前的字符
				if (len > maxLength) {
					// Example: the limit is 5 and a sixth character was just typed at the end, so
					// start is 6 and the range 5..6 is removed, deleting the new character. The
					// deletion changes the text again, and that rerun sees length 5 and does
					// nothing. With the cursor at 0, nothing is removed.
					selectionStart = getSelectionStart();
					selectionEnd = getSelectionEnd();
					if (selectionStart >= 1) {
						s.delete(selectionStart - 1, selectionEnd);
					}
				}
			}
		});
	}

	/*
	 * 加载组建的相关外挂
	 */
	@Override
	public void loadPlug() {
	}

	public void setMaxLenght(int maxlenght) {
		maxLength = maxlenght;
	}

	public Editable getEmojiUtfText (){
		return super.getText();
	}
	
	/** {@inheritDoc} */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
	}
}
