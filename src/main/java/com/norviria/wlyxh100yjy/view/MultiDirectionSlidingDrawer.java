package com.norviria.wlyxh100yjy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.norviria.wlyxh100yjy.R;

/**
 * A sliding drawer that opens in any of four directions. Its two children, named by the handle and
 * content attributes, move together: the handle stays at the closed edge while the drawer is
 * closed and the content slides in beside it as the drawer opens. Dragging the handle moves the
 * drawer and a release settles it open or closed by the nearer end; a tap on the handle toggles it
 * when allowSingleTap is set, animated when animateOnClick is set.
 * <p>
 * direction: topToBottom (0) opens downwards from a handle at the top, bottomToTop (1, the
 * default) upwards from the bottom, leftToRight (2) and rightToLeft (3) likewise. topOffset is kept
 * free at the far side when open, bottomOffset shifts the closed handle past the edge.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public static final int ORIENTATION_TTB = 0;
	public static final int ORIENTATION_BTT = 1;
	public static final int ORIENTATION_LTR = 2;
	public static final int ORIENTATION_RTL = 3;

	private static final int ANIMATION_DURATION = 300;

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	private final boolean mVertical;
	/**
	 * True for top-to-bottom and left-to-right: there the content lies before the handle.
	 */
	private final boolean mInvert;
	private final int mTopOffset;
	private final int mBottomOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;

	private boolean mExpanded;
	private boolean mTracking;
	private boolean mMoved;
	private float mDownPos;
	private int mDownHandlePos;
	/**
	 * The handle's leading edge along the drawer's axis (its top, or its left).
	 */
	private int mHandlePos;
	private ValueAnimator mAnimator;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer,
				defStyle, 0);
		int orientation = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		mVertical = orientation == ORIENTATION_TTB || orientation == ORIENTATION_BTT;
		mInvert = orientation == ORIENTATION_TTB || orientation == ORIENTATION_LTR;
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		if (mHandleId == 0 || mContentId == 0 || mHandleId == mContentId) {
			throw new IllegalArgumentException(
					"The handle and content attributes must name two different child views.");
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("The handle or content child is missing.");
		}
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	private int length() {
		return mVertical ? getHeight() : getWidth();
	}

	private int handleLength() {
		return mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
	}

	private int openPos() {
		return mInvert ? length() - handleLength() - mTopOffset : mTopOffset;
	}

	private int closedPos() {
		return mInvert ? -mBottomOffset : length() - handleLength() + mBottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// The content fills what the open drawer leaves beside the handle.
		if (mVertical) {
			int h = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		} else {
			int w = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mTracking && (mAnimator == null || !mAnimator.isRunning())) {
			mHandlePos = mExpanded ? openPos() : closedPos();
		}
		layoutChildren();
	}

	/**
	 * Places the handle at mHandlePos and the content beside it; the part outside the drawer is
	 * clipped away.
	 */
	private void layoutChildren() {
		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth();
		int ch = mContent.getMeasuredHeight();
		if (mVertical) {
			int left = (getWidth() - hw) / 2;
			mHandle.layout(left, mHandlePos, left + hw, mHandlePos + hh);
			int top = mInvert ? mHandlePos - ch : mHandlePos + hh;
			mContent.layout(0, top, cw, top + ch);
		} else {
			int top = (getHeight() - hh) / 2;
			mHandle.layout(mHandlePos, top, mHandlePos + hw, top + hh);
			int left = mInvert ? mHandlePos - cw : mHandlePos + hw;
			mContent.layout(left, 0, left + cw, ch);
		}
	}

	private void moveHandle(int pos) {
		int min = Math.min(openPos(), closedPos());
		int max = Math.max(openPos(), closedPos());
		mHandlePos = Math.max(min, Math.min(pos, max));
		layoutChildren();
		invalidate();
	}

	private void animateTo(final boolean open) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mExpanded = open;
		if (getWidth() == 0 && getHeight() == 0) {
			// Not laid out yet: the first layout puts it where it belongs.
			requestLayout();
			return;
		}
		mAnimator = ValueAnimator.ofInt(mHandlePos, open ? openPos() : closedPos());
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveHandle((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					moveHandle(open ? openPos() : closedPos());
				}
			}
		});
		mAnimator.start();
	}

	private void setOpened(boolean open) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mExpanded = open;
		moveHandle(open ? openPos() : closedPos());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
			return mTracking;
		}
		// Only a touch that starts on the handle drives the drawer.
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (x < mHandle.getLeft() || x >= mHandle.getRight() || y < mHandle.getTop()
				|| y >= mHandle.getBottom()) {
			return false;
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mTracking = true;
		mMoved = false;
		mDownPos = mVertical ? event.getY() : event.getX();
		mDownHandlePos = mHandlePos;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking) {
			return false;
		}
		float delta = (mVertical ? event.getY() : event.getX()) - mDownPos;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(delta) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				moveHandle(mDownHandlePos + (int) delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (!mMoved) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					animateTo(mExpanded);
				} else if (mAllowSingleTap) {
					if (mAnimateOnClick) {
						animateTo(!mExpanded);
					} else {
						setOpened(!mExpanded);
					}
				}
			} else {
				// Settles at the end nearer to where the handle was let go.
				boolean open = Math.abs(mHandlePos - openPos()) < Math.abs(mHandlePos - closedPos());
				animateTo(open);
			}
			break;
		}
		return true;
	}
}
