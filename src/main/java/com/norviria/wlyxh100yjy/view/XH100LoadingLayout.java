/*
 * A FrameLayout that wraps an XListView and lays a full-size status view over it for the loading,
 * network-error and no-data states. After inflation it takes the first XListView among its
 * children, or adds a new one, and then adds the status view on top with a pulsing loading image.
 * Callers drive the states: stopRefresh hides the overlay, while setNeterrorStat and setNodataStat
 * show an image and a tip and let a tap on the overlay call the listener's onRefresh again.
 * xlistview and mStatView are set only in onFinishInflate, so every other method relies on it
 * having run.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;

public class XH100LoadingLayout extends FrameLayout implements
		XListView.IXListViewListener {

	private LayoutInflater mInflater;
	private View mStatView;
	private TextView mloading_text;
	private XListView xlistview;
	private ImageView mloading_imae;
	private Animation alphaAnimation;
	private XListView.IXListViewListener listener;
	/**
	 * True while a load is under way; it starts true because the overlay opens in the loading
	 * state, and it blocks tap-to-retry until an error or no-data state clears it.
	 */
	private boolean isRefreshing;
	/**
	 * Set only by the error and no-data states, so taps on the initial loading overlay never
	 * retry.
	 */
	private boolean canRefresh;
	/**
	 * Read from the first attribute of the styleable; when true, the overlay is hidden from the
	 * start.
	 */
	private boolean debuglayout;

	public XH100LoadingLayout(Context context) {
		this(context, null);
	}

	public XH100LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.XH100LoadingLayout);
		debuglayout = typedArray.getBoolean(0, false);
		typedArray.recycle();
		init();

	}

	public ListView getListView() {
		return xlistview;
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Uses a list declared in the layout XML when there is one; otherwise a new XListView is
		// added to the frame.
		xlistview = findListView(this);
		if (xlistview == null) {
			xlistview = new XListView(getContext());
			this.addView(xlistview);
		}

		// Added after the list so it is drawn above it and, being MATCH_PARENT, covers it.
		addStatView();
	}

	// Depth-first search for the first XListView among the descendants
	public XListView findListView(ViewGroup vg) {

		XListView listview = null;
		for (int i = 0, count = vg.getChildCount(); i < count; i++) {
			View view = vg.getChildAt(i);
			if (view instanceof XListView) {
				listview = (XListView) view;

				break;
			} else if (view instanceof ViewGroup) {
				// A match inside a nested group stops the scan of the remaining siblings; null
				// comes back when no XListView exists anywhere below vg.
				listview = findListView((ViewGroup) view);
				if (listview != null) {
					break;
				}
			}
		}
		return listview;
	}

	public void setXListViewListener(XListView.IXListViewListener listener) {

		// The list reports to this layout, which forwards to the stored listener; a null listener
		// is ignored by onRefresh and onLoadMore.
		xlistview.setXListViewListener(this);
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		xlistview.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		xlistview.setPullLoadEnable(enable);
	}

	public void setAutoLoadMore(boolean autoloadmore) {
		xlistview.setAutoLoadMore(autoloadmore);
	}

	public void stopRefresh() {
		xlistview.stopRefresh();
		mStatView.setVisibility(View.GONE);
		// Clears isRefreshing but leaves canRefresh as it was, so a later error or no-data state
		// still allows retry.
		isRefreshing = false;
	}

	public void stopLoadMore() {

		xlistview.stopLoadMore();
	}

	public void setAdapter(ListAdapter adapter) {
		xlistview.setAdapter(adapter);
	}

	public void setNoStat() {
		mStatView.setVisibility(View.GONE);
		// The overlay is hidden, but its image and text are made visible so they appear when a
		// later state shows the overlay again.
		mloading_imae.setVisibility(View.VISIBLE);
		mloading_text.setVisibility(View.VISIBLE);
	}

	private void addStatView() {

		// Fades between 20% and full opacity over 700 ms each way and reverses forever, so one
		// full pulse takes 1.4 s.
		alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		alphaAnimation.setDuration(700);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);

		mStatView = mInflater.inflate(R.layout.refresh_stat, this, false);
		mloading_imae = (ImageView) mStatView.findViewById(R.id.loading_img);

		mloading_text = (TextView) mStatView.findViewById(R.id.loading_text);
		// The tip text stays hidden in the initial loading state; the error and no-data states
		// show it.
		mloading_text.setVisibility(View.GONE);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		addView(mStatView, params);

		isRefreshing = true;

		mloading_imae.setAnimation(alphaAnimation);
		alphaAnimation.startNow();

		// Tapping the status view retries after an error or empty result
		mStatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap retries only when no load is running, a listener is set, an error or
				// no-data state has been shown, and the overlay is not gone.
				if (!isRefreshing && listener != null && canRefresh
						&& v.getVisibility() != View.GONE) {
					// Set before onRefresh is called, so further taps are ignored until
					// stopRefresh or another state clears it.
					isRefreshing = true;
					mStatView.setVisibility(View.VISIBLE);
					mloading_imae.setImageResource(R.drawable.bg_loading_image);
					mloading_text.setText(getResources().getString(
							R.string.xlistview_header_hint_loading));
					mloading_imae.setAnimation(alphaAnimation);
					alphaAnimation.startNow();
					listener.onRefresh();

				}
			}
		});

		if (debuglayout) {

			mStatView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh() {
		if (listener != null)
			listener.onRefresh();
	}

	@Override
	public void onLoadMore() {
		if (listener != null)
			listener.onLoadMore();
	}

	public void setNeterrorStat() {

		setNeterrorStat(R.string.loading_error);
	}

	public void setNeterrorStat(String tip) {

		isRefreshing = false;
		canRefresh = true;
		mStatView.setVisibility(View.VISIBLE);
		mloading_imae.setVisibility(VISIBLE);
		mloading_imae.setImageResource(R.drawable.bg_loading_image);
		// Stops the pulse so the error image is drawn without the fading animation.
		mloading_imae.clearAnimation();
		mloading_text.setVisibility(VISIBLE);
		mloading_text.setText(tip);

	}

	public void setNeterrorStat(int res) {

		setNeterrorStat(getResources().getString(res));
	}

	public void setNodataStat() {

		setNodataStat(R.string.loading_nodata);
	}

	public void setNodataStat(String tip) {

		isRefreshing = false;
		canRefresh = true;
		mStatView.setVisibility(View.VISIBLE);
		mloading_imae.setVisibility(VISIBLE);
		mloading_imae.setImageResource(R.drawable.bg_nodata_image);
		mloading_imae.clearAnimation();
		mloading_text.setVisibility(VISIBLE);
		mloading_text.setText(tip);
	}

	public void setNodataStat(int res) {

		setNodataStat(getResources().getString(res));
	}

}
