/*
 * Gives an ImageView a height that is a fixed fraction of its own laid-out width. The first global
 * layout that reports a nonzero width records that width and sets LinearLayout params of width ×
 * ratio. For example, 500 px wide with the default 0.6 gives a height of 300 px.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatioImageView extends ImageView {
	private double ratio = 0.6;
	private int mweight;
	
	public RatioImageView(Context context) {
		super(context);
		init(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * If no width has been recorded yet, the ratio is only stored and the layout listener applies
	 * it later. Once a width exists, the new height is applied at once from the recorded width.
	 */
	public void seRratio(double ratio){
		if(mweight==0){
			this.ratio=ratio;
		}else{
			int newheight=(int) (mweight*ratio);
			setLayoutParams(new LinearLayout.LayoutParams(mweight,newheight));
		}
	}
	
	private void init(Context context){
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Because mweight is set here, resizing happens only once. Later layouts leave the
				// size alone even though the listener stays registered.
				if(mweight==0&&getWidth()>0){
					mweight=getWidth();
					int newheight=(int) (mweight*ratio);
					setLayoutParams(new LinearLayout.LayoutParams(mweight,newheight));
				}
			}
		});
	}
}
