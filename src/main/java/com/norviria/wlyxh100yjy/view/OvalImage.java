package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to the oval that fits its bounds; the guides use it to show the highlighted view
 * through the dark overlay.
 */
public class OvalImage extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();

	public OvalImage(Context context) {
		super(context);
	}

	public OvalImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addOval(rect, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
