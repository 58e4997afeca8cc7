/*
 * Scratch-off view: touching it punches transparent circles into an off-screen copy of the welcome
 * image, revealing the view's background beneath. A touch only records a point and a radius.
 * onDraw does the erasing on the bitmap, which persists between draws, so holes accumulate across
 * touches.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.norviria.wlyxh100yjy.R;

public class DrawEraser extends View {
	private static final String TAG = "DrawView";
	private int x = 0, y = 0, r = 0;
	private Paint mPaint = null;
	Bitmap bitmap = null;
	Canvas mcanvas = null;

	public DrawEraser(Context context) {
		super(context);
		setBackgroundDrawable(new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.welcome_bg)));
		// 设置画笔透明
		mPaint = new Paint();
		// Alpha 0 combined with DST_IN multiplies the destination's alpha by 0, so any shape drawn
		// with this paint becomes fully transparent pixels.
		mPaint.setAlpha(0);
		// 设置画笔的透亮部分为绘制部分
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// 设置画笔抗锯齿
		mPaint.setAntiAlias(true);
		// 设置位图源数据
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.welcome_bg);
		// A fixed 300 by 400 pixel buffer, so only that top-left part of the image is kept and
		// shown.
		bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		mcanvas = new Canvas();
		mcanvas.setBitmap(bitmap);
		// 将原始图片绘制到画布
		mcanvas.drawBitmap(bm, 0, 0, null);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = (int) event.getX();
				y = (int) event.getY();
				// r stays 0 until the first touch, so nothing is erased before then.
				r = 20;
				invalidate();
				return true;
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 在画布上利用画笔画圆
		mcanvas.drawCircle(x, y, r, mPaint);
		// 将位图绘制到屏幕
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}

}
