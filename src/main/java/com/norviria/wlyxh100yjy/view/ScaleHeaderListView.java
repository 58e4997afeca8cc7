/*
 * A ListView whose image header stretches while it is dragged down and then springs back, with
 * pull-to-refresh and a load-more footer. init reads the screen size, inflates the header and
 * footer, and fits the header bitmap to the screen width. On touch, ACTION_DOWN records the image
 * matrix and the start point, MOVE scales the header by half the drag distance up to maxScale, and
 * UP may start a refresh before a Handler shrinks the header back in 30 ms steps. The scroll
 * callbacks start load-more at the bottom of the list, and callers end either operation with
 * stopRefresh or stopLoadMore. Scroll events are also forwarded to an outside listener.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norviria.wlyxh100yjy.R;

public class ScaleHeaderListView extends ListView implements
		ScaleListViewInterface, AbsListView.OnScrollListener {
	private Context mContext;
	private boolean isBacking = false;
	/**
	 * The largest height-to-width ratio the header bitmap may keep. Taller bitmaps are cropped to
	 * this ratio.
	 */
	private static final float ratio = 0.9f;
	private float scaleY = 0;
	private static final int BACK_SCALE = 0;
	/**
	 * Static, so every instance shares the screen size that the first init reads.
	 */
	private static int displayHeigth;
	private static int displayWidth;
	/**
	 * The header never grows past 1.6 times its resting height while it is dragged.
	 */
	private static final float maxScale = 1.6f;
	private ViewGroup.LayoutParams layoutParams;
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	private boolean mIsFooterReady;
	private View headerView;
	private ImageView imageView;
	/**
	 * Set to MODE_DRAG only when ACTION_DOWN finds the header on screen. Otherwise MOVE events
	 * leave the header untouched.
	 */
	private int mode = 0;
	private Matrix defaultMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private float imgHeight, imgWidth;
	private int _firstVisibleItem, _visibleItemCount, _totalItemCount;
	private boolean loadMoreEnable, refreshEnable, isrefreshing, isloadmoreing;
	private OnScaleListener mScaleListener;
	private View progressBar, footerview;
	private float currScale;
	private final static int MODE_DRAG = 1;
	private OnScaleChangeListener mlistener;
	private View footerContent;

	public ScaleHeaderListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScaleHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ScaleHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Caches the scroll positions for the bottom check in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		_firstVisibleItem = firstVisibleItem;
		_visibleItemCount = visibleItemCount;
		_totalItemCount = totalItemCount;
		if (onScrollListener != null)
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load more needs an idle list with its last item visible, and no refresh or load-more running.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& ((_visibleItemCount + _firstVisibleItem) == _totalItemCount)
				&& mScaleListener != null && loadMoreEnable && !isrefreshing
				&& !isloadmoreing) {
			// The footer is shown, and isloadmoreing blocks further load-more and refresh triggers
			// until stopLoadMore clears it.
			mScaleListener.onLoadMore();
			footerview.setVisibility(View.VISIBLE);
			isloadmoreing = true;
		}
		if (onScrollListener != null)
			onScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before super.setAdapter, and the current loadMoreEnable value
		// is then applied. The footer content therefore starts collapsed unless load-more was
		// enabled earlier.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(footerview);
		}
		setLoadMoreEnable(loadMoreEnable);
		super.setAdapter(adapter);
	}

	@Override
	public void stopRefresh() {
		isrefreshing = false;
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void stopLoadMore() {
		isloadmoreing = false;
		footerview.setVisibility(View.GONE);
	}

	@Override
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!refreshEnable) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The footer stays attached in both cases. Disabling only collapses its content to zero
	 * height.
	 */
	@Override
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		if (loadMoreEnable) {
			ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			footerContent.setLayoutParams(lp);
		} else {
			ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
			lp.height = 0;
			footerContent.setLayoutParams(lp);
		}
	}

	public void setOnScaleChangeListener(OnScaleChangeListener listener) {
		mlistener = listener;
	}

	public void setOnScaleListener(OnScaleListener listener) {
		mScaleListener = listener;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setImageId(int id) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		setImageBitmap(bmp);
	}

	/**
	 * A 1000×1200 bitmap has a ratio of 1.2, which is at least 0.9, so it is cut to 900 rows
	 * starting at row 150. On a 1080 px wide screen, scale is then 1.08, giving a 1080×972 header.
	 */
	public void setImageBitmap(Bitmap bit) {
		if (bit == null) {
			throw new IllegalArgumentException(
					"bitmap canot be null\uff0cplease set image in src or backgroung");
		}
		Bitmap dealBitmap = bit;
		// Crop images taller than the header ratio around their vertical center
		if (!((float) bit.getHeight() / bit.getWidth() < ratio)) {
			int gheigth = (int) (bit.getWidth() * ratio);
			if (bit.getHeight() > gheigth) {
				int starty = (int) ((bit.getHeight() - gheigth) / 2);
				dealBitmap = Bitmap.createBitmap(bit, 0, starty, bit.getWidth(),
						gheigth);
			}
		}
		float scale = displayWidth * 1.0f / dealBitmap.getWidth();
		// If the scaled height would exceed 70% of the screen height, the bitmap is instead cut
		// from the top rows of the original bitmap, down to that limit.
		if ((dealBitmap.getHeight() * scale) > displayHeigth * 0.7) {
			dealBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					(int) (displayHeigth * 0.7 / scale));
		}

		// Scaling image to the same width as the screen
		matrix = new Matrix();
		matrix.postScale(scale, scale, 0, 0);
		defaultMatrix.set(matrix); // Set default matrix

		// The header's resting size on screen. The drag and spring-back scales are computed
		// against these values.
		imgHeight = dealBitmap.getHeight() * scale;
		imgWidth = dealBitmap.getWidth() * scale;

		imageView.setImageBitmap(dealBitmap);
		imageView.setImageMatrix(matrix);
		layoutParams.width = (int) imgWidth;
		layoutParams.height = (int) imgHeight;
		imageView.setLayoutParams(layoutParams);
	}

	private void init() {
		// Only the first instance queries the display, because the fields are static.
		if (displayHeigth == 0 || displayWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager mWm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			mWm.getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeigth = dm.heightPixels;
		}
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		initView();
		// The list registers itself through super. The overridden setOnScrollListener only stores
		// an outside listener to forward to, so callers cannot displace this one.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	private void initView() {
		Bitmap bm = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		headerView = inflater.inflate(R.layout.layout_scaleheader, null);
		footerview = inflater.inflate(R.layout.layout_scalefooter, null);
		footerContent = footerview.findViewById(R.id.footer_content);
		imageView = (ImageView) headerView.findViewById(R.id.imageView);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		progressBar = headerView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		addHeaderView(headerView);
		layoutParams = imageView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The header image is taken from the image's drawable first and then from its background.
		// A null or non-bitmap drawable throws and is caught. If both attempts fail, bm stays null
		// and setImageBitmap throws.
		try {
			// Get the default pictures assigned by the custom listview header
			bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bm == null) {
				try {
					bm = ((BitmapDrawable) imageView.getBackground())
							.getBitmap();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		setImageBitmap(bm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// While the spring-back runs, a new touch is passed on to the list without starting a
			// drag.
			if (isBacking) {
				return super.onTouchEvent(event);
			}
			currScale = 1.0f;
			int[] location = new int[2];
			imageView.getLocationInWindow(location);
			// A negative y means the header has scrolled above the window, so pulling there does
			// not stretch it.
			if (location[1] >= 0) {
				mode = MODE_DRAG;
				currentMatrix.set(imageView.getImageMatrix()); // Record picture
																// matrix
				startPoint.set(event.getX(), event.getY());

			}
			break;
		case MotionEvent.ACTION_UP:
			if (mlistener != null)
				mlistener.onScaleChange(OnScaleChangeListener.STAT_STOP,
						currScale, currScale / maxScale);
			// A refresh starts only when the header was pulled past about 1.28× with the list at
			// its top, a listener set and refresh enabled. The footer is hidden while the refresh
			// runs.
			if (currScale > 1.2800000190734864 && mScaleListener != null
					&& refreshEnable && _firstVisibleItem == 0) {
				progressBar.setVisibility(View.VISIBLE);
				footerview.setVisibility(View.GONE);
				mScaleListener.onRefresh();
				isrefreshing = true;
			}
			// The spring-back is queued on every release. Without a break, control then falls into
			// ACTION_POINTER_UP to clear the drag mode.
			mHandler.sendEmptyMessage(BACK_SCALE);
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				// With imgHeight 600 and maxScale 1.6, this triggers once dy is over 720 px. The
				// listener then gets the maximum and the header keeps its last size.
				if (dy / 2 + imgHeight > imgHeight * maxScale) {
					if (mlistener != null)
						mlistener.onScaleChange(
								OnScaleChangeListener.STAT_GROUP, maxScale,
								1.0f);
					return super.onTouchEvent(event);
				}
				matrix.set(currentMatrix);
				// Half the drag distance is added to the height. For example, dy 300 with
				// imgHeight 600 gives 1.25.
				currScale = (dy / 2 + imgHeight) / imgHeight;
				// Dragging upward leaves the header at its current size.
				if (dy > 0) {
					if (mlistener != null)
						mlistener.onScaleChange(
								OnScaleChangeListener.STAT_GROUP, currScale,
								(currScale - 1.0f) / (maxScale - 1.0f));
					// Keeps the last downward offset so that the Handler can shrink back from it.
					scaleY = dy;
					layoutParams.height = (int) (currScale * imgHeight);
					layoutParams.width = (int) (currScale * imgWidth);
					imageView.setLayoutParams(layoutParams);
					matrix.postScale(currScale, currScale, imgWidth / 2, 0); // Zoom
																				// around
																				// the
																				// top
																				// center
					imageView.setImageMatrix(matrix);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each BACK_SCALE message rescales the header from scaleY and then sets scaleY to scaleY/2 −
	 * 1. From 300 it runs 149, 73.5, 35.75, 16.875, 7.44, 2.72, 0.36 and −0.82, giving eight 30 ms
	 * shrink steps before the reset to defaultMatrix. A release with no drag has scaleY 0 and
	 * resets at once.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_SCALE:
				float scale = (float) ((scaleY / 2 + imgHeight) / imgHeight);
				// Shrink back step by step until the offset is used up
				if (scaleY > 0.1) {
					if (mlistener != null)
						mlistener.onScaleChange(
								OnScaleChangeListener.STAT_DISGROUP, scale,
								(scale - 1.0f) / (maxScale - 1.0f));
					isBacking = true;
					matrix.set(currentMatrix);
					matrix.postScale(scale, scale, imgWidth / 2, 0);

					layoutParams.height = (int) (imgHeight * scale);
					layoutParams.width = (int) (imgWidth * scale);
					imageView.setLayoutParams(layoutParams);
					imageView.setImageMatrix(matrix);
					scaleY = scaleY / 2 - 1;

					mHandler.sendEmptyMessageDelayed(BACK_SCALE, 30);
				} else {
					// The picture back to its original size
					if (mlistener != null)
						mlistener.onScaleChange(
								OnScaleChangeListener.STAT_BACKDONE, 1.0f, 0.0f);
					scaleY = 0;
					layoutParams.height = (int) (imgHeight);
					layoutParams.width = (int) (imgWidth);
					imageView.setLayoutParams(layoutParams);
					matrix.set(defaultMatrix);
					imageView.setImageMatrix(matrix);
					isBacking = false;
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * The outside listener that onScroll and onScrollStateChanged forward to after their own
	 * handling.
	 */
	public OnScrollListener onScrollListener;

	/**
	 * The stat values are GROUP while dragging, DISGROUP during the spring-back, STOP on release
	 * and BACKDONE when the header is back to size. baifenbi is (scale − 1)/(maxScale − 1) for
	 * GROUP below the cap and for DISGROUP, 1 at the cap, currScale/maxScale on STOP and 0 on
	 * BACKDONE.
	 */
	public static interface OnScaleChangeListener {
		public static final int STAT_GROUP = 1, STAT_DISGROUP = 2,
				STAT_STOP = 3, STAT_BACKDONE = 4;

		public abstract void onScaleChange(int stat, float scale,
				float baifenbi);
	}

	/**
	 * After onLoadMore or onRefresh, the caller must call stopLoadMore or stopRefresh. Until then
	 * the in-progress flags block new load-more triggers.
	 */
	public static interface OnScaleListener {

		public void onLoadMore();

		public void onRefresh();
	}
}
