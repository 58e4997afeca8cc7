/*
 * Fits a bitmap centred in the view, then lets a double tap toggle between that fitted matrix and
 * a zoomed one. While zoomed, a one-finger drag and a two-finger pinch adjust the image. All
 * gestures run through onTouch, which edits matrix from a snapshot taken in currMatrix at
 * finger-down and applies it at the end of every event. Single taps, long presses, zoom-in and
 * zoom-out are reported to the OnZoomImageViewEvent listener. The view stays disabled, so onTouch
 * is not called, until setImageBitmap has computed defaultMatrix.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norviria.wlyxh100yjy.impl.OnZoomImageViewEvent;
import com.norviria.wlyxh100yjy.util.LogUtil;

public class SimpleZoomImageView extends ImageView implements View.OnTouchListener {
	private String TAG = "MySimpleImageView";
	private Matrix matrix = new Matrix();
	private Matrix currMatrix = new Matrix();
	private boolean isZoom;

	public SimpleZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SimpleZoomImageView(Context context) {
		this(context, null);
		init();
	}

	public SimpleZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	private void init() {
		setOnTouchListener(this);
		super.setEnabled(false);
	}

	private OnZoomImageViewEvent listener;

	public void setOnZoomChangeListener(OnZoomImageViewEvent lis) {
		this.listener = lis;
	}

	private long downLastTime = 0;
	private PointF startPoint = new PointF();
	private final static int MODE_NULL = 0;
	private final static int MODE_DRAG = 1;
	private final static int MODE_ZOOM = 2;
	private int mode = MODE_NULL;
	private float startDis;
	private PointF midPoint;

	private float dx;
	private float dy;
	private float scale;
	private float minscale;
	long currTime;

	private static final long LONG_PRESS_TIME = 500;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mCurrentInScreenX = (int) event.getRawX();
		mCurrentInScreenY = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownInScreenX = (int) event.getRawX();
			mDownInScreenY = (int) event.getRawY();
			mode = MODE_DRAG;
			currMatrix.set(super.getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			currTime = System.currentTimeMillis();
			// A second down within 500 ms of the previous one counts as a double tap and toggles
			// isZoom. downLastTime is then cleared, so a third tap starts a new pair.
			if (currTime - downLastTime <= 500) {
				autoClose = false;
				isZoom = !isZoom;
				Log.i(TAG, "isZoom:" + isZoom);
				if (isZoom) {
					// 双击放大
					scale = getScale();
					// The factor from getScale is applied about the tapped point, so that spot
					// stays under the finger.
					currMatrix.postScale(scale, scale, event.getX(), event.getY());
					matrix.set(currMatrix);
					if (listener != null)
						listener.onZoom();
				} else {
					// 双击还原
					matrix.set(defaultMatrix);
					if (listener != null)
						listener.onScale();
				}
				downLastTime = 0;
			} else {

				// A single tap is reported 600 ms later only if autoClose is still true, meaning
				// no second tap, second finger or move has cleared it in the meantime.
				autoClose = true;
				downLastTime = currTime;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (autoClose && listener != null) {
							listener.onCliked();
						}
					}
				}, 600);
			}
			// Long press is tracked only while zoomed. The callback fires 500 ms later unless an
			// up within that time, or a move beyond the slop, removes it.
			if (isZoom) {
				mLongPressedThread = new LongPressedThread();
				mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
			}
			break; 
		case MotionEvent.ACTION_POINTER_DOWN:
			autoClose = false;
			mode = MODE_ZOOM;
			startDis = distance(event);
			// Only a pinch whose fingers start more than 10 px apart takes a fresh midpoint and
			// matrix snapshot.
			if (startDis > 10f) {
				midPoint = mid(event);
				currMatrix.set(super.getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_UP:
			LogUtil.showlog("SimpleZoomImageView:ACTION_UP");
			if ((System.currentTimeMillis() - currTime) <= LONG_PRESS_TIME) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
				LogUtil.showlog("移除成功");
				LogUtil.showlog("SimpleZoomImageView:ACTION_POINTER_UP");
			} else {
				LogUtil.showlog("移除失败");
				LogUtil.showlog("SimpleZoomImageView:ACTION_POINTER_UP");
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			LogUtil.showlog("SimpleZoomImageView:ACTION_POINTER_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMoved()) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
			}
			autoClose = false;
			if (isZoom) {
				if (mode == MODE_DRAG) {
					// The offset is measured from the down point and applied to the snapshot, not
					// added up, so each move replaces the previous translation.
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currMatrix);
					matrix.postTranslate(dx, dy);
				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// Scale is relative to the starting spread: fingers that start 100 px
						// apart and move to 150 px give 1.5 about the midpoint.
						float scale = endDis / startDis;
						matrix.set(currMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
			}
			break;
		}
		super.setImageMatrix(matrix);
		// Returning isZoom means events are consumed only while the image is zoomed.
		return isZoom;
	}

	public class LongPressedThread implements Runnable {
		@Override
		public void run() {
			LogUtil.showlog("onLongclicked!");
			if (listener != null)
				listener.onLongCliked();
		}
	}

	private Handler mBaseHandler = new Handler();
	private LongPressedThread mLongPressedThread;
	private int mCurrentInScreenX;
	private int mCurrentInScreenY;
	private int mDownInScreenX;
	private int mDownInScreenY;

	/**
	 * True once the finger has moved more than 10 px on either axis from the down point, in screen
	 * coordinates.
	 */
	private boolean isMoved() {
		int slop = 10;
		return ((Math.abs(mDownInScreenX - mCurrentInScreenX) > slop) || (Math.abs(mDownInScreenY
				- mCurrentInScreenY) > slop));
	}

	private boolean autoClose = true;

	/**
	 * Returns 0 if reading the second pointer fails.
	 */
	private float distance(MotionEvent event) {
		float distance;
		try {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			distance = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {
			distance = 0f;
			e.printStackTrace();
		}
		return distance;
	}

	private PointF mid(MotionEvent event) {
		PointF mid;
		try {
			float x = (event.getX(1) + event.getX(0)) / 2;
			float y = (event.getY(1) + event.getY(0)) / 2;
			mid = new PointF(x, y);
		} catch (Exception e) {
			mid = new PointF(0, 0);
			e.printStackTrace();
		}
		return mid;
	}

	/**
	 * The factor is computed once and cached in minscale for every later call, even after a new
	 * bitmap is set. It is at least 1.5, or the larger bitmap-to-view ratio on a side where the
	 * bitmap exceeds 1.5 times the view: a 2000 px wide bitmap in a 1000 px view gives 2.0.
	 */
	private float getScale() {
		if (minscale != 0)
			return minscale;
		float minScale = 1.5f;
		float scalew = 0;
		float scaleh = 0;
		if (bitmap.getWidth() > super.getMeasuredWidth() * minScale)
			scalew = (bitmap.getWidth() * 1.0f / super.getMeasuredWidth());
		if (bitmap.getHeight() > super.getMeasuredHeight() * minScale)
			scaleh = (bitmap.getHeight() * 1.0f / super.getMeasuredHeight());
		float scale = Math.max(scaleh, scalew);
		minscale = Math.max(minScale, scale);
		return minscale;
	}

	private Matrix defaultMatrix = new Matrix();
	// 原始图
	private Bitmap bitmap;

	// 按控件大小居中显示原图
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setScaleType(ScaleType.MATRIX);
		// The smaller ratio fits the whole bitmap, then the other axis is centred. A 2000x1000
		// bitmap in a 1000x1500 view gives ratios 1.5 and 0.5, a scale of 0.5, and a vertical
		// offset of 750 - 250 = 500. This relies on the measured size, so before measurement both
		// ratios are 0.
		float hRatio = getMeasuredHeight() * 1.0f / bitmap.getHeight();
		float wRatio = getMeasuredWidth() * 1.0f / bitmap.getWidth();
		float ratio = Math.min(hRatio, wRatio);
		defaultMatrix.setScale(ratio, ratio);
		if (hRatio > wRatio) {
			// 显示原图上下移动
			Log.i(TAG, "上下移动!");
			defaultMatrix.postTranslate(0, getMeasuredHeight() * 0.5f - bitmap.getHeight() * ratio * 0.5f);
		} else {
			Log.i(TAG, "上下扑满，左右移动!");
			defaultMatrix.postTranslate(getMeasuredWidth() * 0.5f - bitmap.getWidth() * ratio * 0.5f, 0);
		}
		matrix.set(defaultMatrix);
		this.bitmap = bitmap;
		super.setImageMatrix(defaultMatrix);
		super.setImageBitmap(bitmap);
		super.setEnabled(true);
	}

	@Override
	public void setImageResource(int resId) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(bm);
	}
}
