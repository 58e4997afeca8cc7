/*
 * Horizontal pager that lays its children side by side and scrolls one full width per page. Touch
 * drags the content with scrollBy. On release, a distance or speed rule picks the previous, next
 * or same page, and snapToScreen animates there through the Scroller driven by computeScroll. A
 * fast double tap can forward a down event to the current child, and a held press reports a long
 * click. Page changes go to the SlidePageChangeListener.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.norviria.wlyxh100yjy.util.LogUtil;

public class SlideAndZommLayout extends ViewGroup {
	private static final String TAG = "test";
	private Scroller mScroller;
	private float mLastMotionX;
	private int mCurrIndex;
	private int halfWidth;
	private float flySpeed;// 松开手指最小滑动速度
	public static final int STAT_NULL = 0;
	public static final int STAT_DOUBLECLICK = 1;//双击
	public static final int STAT_MOVE = 2;//移动
	public static final int STAT_CLICK = 3;//点击
	/**
	 * Set by onTouchEvent to the STAT_ value of the latest touch step, so callers can read it
	 * afterwards.
	 */
	private int lastStat;//最后状态

	public int getLastStat() {
		return lastStat;
	}
	private float mDownX;

 
	public SlideAndZommLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideAndZommLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideAndZommLayout(Context context) {
		super(context);
		init(context);
	}

	private SlidePageChangeListener listener;

	public interface SlidePageChangeListener {
		public void onPageChange(int currentIndex);

		public void onLongClickLayout();
	}

	private Context mContext;

	private void init(Context context) {
		mContext = context;
		mCurrIndex = 0;
		mScroller = new Scroller(context);
		this.setBackgroundColor(Color.parseColor("#00000000"));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children go left to right on every layout pass. GONE children take no space.
		{
			int childLeft = 0;
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child gets the parent's own specs, so every page is as wide as the layout.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View localView = getChildAt(i);
			localView.measure(widthMeasureSpec, heightMeasureSpec);
		}
		halfWidth = getMeasuredWidth() / 2;
		// Release thresholds: a drag past half the width, or a computed velocity of a third of the
		// width, turns the page.
		flySpeed = getMeasuredWidth() / 3;
		// Re-applies the current page offset after each measure, which also applies an index that
		// snapToScreen set before the layout had a width.
		scrollTo(mCurrIndex * width, 0);
	}

	@Override
	public void computeScroll() { // 维持动画的继续
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY()); // 移动中
			postInvalidate(); // 通知UI线程的更新
		}
	}

	long currTime;
	private long downLastTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrentInScreenX = (int) event.getRawX();
		mCurrentInScreenY = (int) event.getRawY();
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			mDownInScreenX = (int) event.getRawX();
			mDownInScreenY = (int) event.getRawY();
			lastStat = STAT_CLICK;
			mLastMotionX = x;
			mDownX = x;

			currTime = System.currentTimeMillis();
			// Two downs within 200 ms form a double tap. Only the switch into zoom forwards events
			// to the child; switching out just flips the flag.
			if (currTime - downLastTime <= 200) {
				lastStat = STAT_DOUBLECLICK;// 双击
				isZoom = !isZoom;
				if (isZoom) {
					View subview = getChildAt(mCurrIndex);
					if (subview != null) {
						// 连续传两次按下事件，模拟双击让子视图放大
						subview.onTouchEvent(event);
						subview.onTouchEvent(event);
					}
				}
				downLastTime = 0;
			} else {
				downLastTime = currTime;
			}

			// Posted on every down, and removed by an early up or by a move beyond the 10 px slop.
			mLongPressedThread = new LongPressedThread();
			mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMoved()) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
			}
			lastStat = STAT_MOVE;// 移动
			// Dragging left gives a positive delta, which scrolls the content toward later pages.
			int deltalX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltalX, 0); // 移动
			break;
		case MotionEvent.ACTION_UP:

			if ((System.currentTimeMillis() - currTime) <= LONG_PRESS_TIME) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
				LogUtil.showlog("移除成功");
			} else {
				LogUtil.showlog("移除失败");
			}
			int velocityX;
			int dis = (int) (x - mDownX);
			long time = System.currentTimeMillis();
			// Avoids dividing by zero when the up arrives in the same millisecond as the down.
			if (time == downLastTime)
				time++;
			// Integer division happens before the multiply: dis = -300 over 150 ms gives -2 * 100
			// = -200. That misses a flySpeed of 240 for a 720 px view, and -300 also misses
			// halfWidth 360, so the page snaps back. After a double tap downLastTime is 0, which
			// makes the velocity 0.
			velocityX = (int) (dis / (time - downLastTime)) * 100;
			if (mCurrIndex > 0 && (dis > halfWidth || velocityX >= flySpeed)) {
				// 往回滑动
				snapToScreen(mCurrIndex - 1);
			} else if (mCurrIndex < (getChildCount() - 1)
					&& (dis < -halfWidth || velocityX <= -flySpeed)) {
				// 向后滑动
				snapToScreen(mCurrIndex + 1);
			} else {
				// 中间复位
				snapToScreen(mCurrIndex);
			}
			break;

		}
		return true;
	}

	public void snapToScreen(int whichScreen) {
		if (getWidth() == 0) {
			// 如果没有宽度
			// 说明没有进行过 onMeasure
			// 重置 mCurrIndex 值
			mCurrIndex = whichScreen;
			postInvalidate();
			if (listener != null)
				listener.onPageChange(mCurrIndex);
		} else {
			if (getScrollX() == getWidth() * whichScreen) {
				// 位置没有改变

			} else {
				// Distance to the target page's left edge: width 720, scrollX 900 and page 1 give
				// -180. The listener is told the new index when the animation starts.
				int destina = getWidth() * whichScreen - getScrollX();
				mScroller.startScroll(getScrollX(), 0, destina, 0);
				mCurrIndex = whichScreen;
				invalidate();
				if (listener != null)
					listener.onPageChange(mCurrIndex);
			}
		}

	}

	public void setPageChangeListener(SlidePageChangeListener listner) {
		this.listener = listner;
	}

	private static final long LONG_PRESS_TIME = 500;

	public class LongPressedThread implements Runnable {

		@Override
		public void run() {
			LogUtil.showlog("onLongclicked!");
			if (listener != null)
				listener.onLongClickLayout();
		}
	}

	private Handler mBaseHandler = new Handler();
	private LongPressedThread mLongPressedThread;
	private boolean isZoom;

	private int mCurrentInScreenX;
	private int mCurrentInScreenY;
	private int mDownInScreenX;
	private int mDownInScreenY;

	private boolean isMoved() {
		int slop = 10;
		return ((Math.abs(mDownInScreenX - mCurrentInScreenX) > slop) || (Math.abs(mDownInScreenY - mCurrentInScreenY) > slop));
	}
}
