/*
 * Vertical slider drawn as a thin track, a filled portion below the thumb, and a square thumb as
 * wide as the view, all laid out by hand. Dragging the thumb turns vertical movement into progress
 * through progressYpx and clamps it to the min-max range. It then repositions the views and
 * reports the value to a SeekBar listener with a null seek bar. By default the maximum sits at the
 * top.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.norviria.wlyxh100yjy.R;

public class VerticalSeekBar extends ViewGroup {
	public VerticalSeekBar(Context context) {
		super(context);
		init(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	private View background;
	private View background_bottom;
	private Button button;
	private int height;
	private int btnheight;
	private int progress = 0;
	private int maxprogress = 100;
	private int minprogress = 0;

	private boolean topToDown = false;// 是否从上往下滑动

	private void init(Context context) {
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		background = new View(context);
		background.setBackgroundDrawable(new ColorDrawable(topColor));
		addView(background);

		background_bottom = new View(context);
		background_bottom.setBackgroundDrawable(new ColorDrawable(downColor));
		addView(background_bottom);

		button = new Button(context);
		button.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbar_thumb_up)));
		button.setOnTouchListener(ontouch);
		addView(button);

	}

	private int topColor = Color.WHITE;
	private int downColor = 0x998AB440;

	private SeekBar.OnSeekBarChangeListener listener;

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listenr) {
		this.listener = listenr;
	}

	public void setMax(int m) {
		maxprogress = m;
	}

	public void setMin(int m) {
		minprogress = m;
	}

	private float progressYpx;
	private float Y;

	OnTouchListener ontouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dty;
				// Y is recorded only at down, and each move adds the offset from it, measured in
				// the thumb's own coordinates.
				if (topToDown) {
					dty = event.getY() - Y;
				} else {
					dty =   Y-event.getY();
				}
				// The compound assignment truncates toward zero: at 4.5 px per unit a 9 px offset
				// adds 2, while a 4 px offset adds nothing.
				progress += dty / progressYpx;
				if (progress < minprogress)
					progress = minprogress;
				else if (progress > maxprogress)
					progress = maxprogress;
				setProgress(progress);
				// Reported with a null SeekBar and fromUser set to true.
				if (listener != null)
					listener.onProgressChanged(null, progress, true);
				break;

			}
			return true;
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			// Children are measured unspecified. Their sizes go unused because layout gives them
			// explicit bounds.
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		btnheight = this.getMeasuredWidth();
		// The thumb is square, so the travel distance is the view height minus one thumb.
		height = this.getMeasuredHeight() - btnheight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int weid = this.getMeasuredWidth() / 3;
		background.layout(weid, 0, this.getMeasuredWidth() * 2 / 3, this.getMeasuredHeight());
		// Float division: 450px over a range of 100 gives 4.5. A height smaller than the range
		// gives a fraction.
		progressYpx = (float) height / (maxprogress - minprogress);
		setProgress(progress);

	}

	// first top--max
	public void setProgress(int progress) {
		// Unless topToDown is set, progress is inverted so the maximum maps to top 0: height 450,
		// range 0-100 and progress 30 become 70 and a top of 315. This only repositions views and
		// leaves the stored progress field unchanged.
		if (!topToDown)
			progress = maxprogress - progress;
		int top = (int) (height * (progress * 1.0 / (maxprogress - minprogress)));
		background_bottom.layout(this.getMeasuredWidth() / 3, top, this.getMeasuredWidth() * 2 / 3,
				this.getMeasuredHeight());
		button.layout(0, top, this.getMeasuredWidth(), btnheight + top);
	}
}
