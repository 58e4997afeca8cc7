/*
 * Text view that converts its text through EmojParperUtil on every setText call and offers the
 * reverse conversion through getEmoijUtfText. As a result, the text a caller stores and the emoji
 * form shown on screen can differ.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.util.EmojParperUtil;

/**
 * 
 * 
 * @ClassName: AppTextView 
 * @Description: 自定义为支持微信表情的文本的TextView
 * 因为SQLITE暂时无法支持utf型的emjio表情(emjio表情窜对应的编码范围超出UTF-8的3位字节码，最高4个字节)
 */
public class AppTextView extends TextView implements ViewPulginInterface {

	public AppTextView(Context context) {
		super(context);
		init(context);
	}

	public AppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/*
	 * 加载组建的相关外挂
	 */
	@Override
	public void loadPlug() {
		String clas = this.getClass().getName();
		Context context = getContext();
		String contextcls = context.getClass().getName();
	}

	private void init(Context context) {
		// 转码显示
		setText(getText());
		loadPlug();
	}

	/**
	 * 获取组建的实体文本，如果是 emoj表情会返回合并后的表情文本
	 */
	public Editable getEmoijUtfText() {
		// Converts the displayed text back with parperWeiChatTexts, the counterpart of the
		// conversion in setText.
		return EmojParperUtil.parperWeiChatTexts(super.getText());
	}

	/** {@inheritDoc} */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Every setText call that ends here passes through the emoji conversion first.
		CharSequence ch = EmojParperUtil.parperWeiChatEmojis(text);
		super.setText(ch, type);
	}

}
