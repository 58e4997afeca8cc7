/*
 * Button that plays a scale-in animation when pressed and a scale-out animation when released,
 * while leaving normal click handling to Button.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.norviria.wlyxh100yjy.R;

public class GeneralButton extends Button {

	private Animation downAnimation;
	private Animation upAnimation;

	public GeneralButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both animations are loaded lazily on the first touch and reused after that.
		if (downAnimation == null) {
			downAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.button_scale_in);
		}

		if (upAnimation == null) {
			upAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.button_scale_out);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startAnimation(downAnimation);
				break;

			case MotionEvent.ACTION_UP:
				startAnimation(upAnimation);
				break;
			default:
				break;
		}

		// Always returns Button's result, so click handling and press state still work.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Clears any running scale animation before the view is taken out of the layout.
		if (visibility == View.GONE) {
			clearAnimation();
		}
		super.setVisibility(visibility);
	}
}
