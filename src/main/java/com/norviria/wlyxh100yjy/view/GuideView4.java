/*
 * Runs the same step-by-step highlight tour as an overlay, but each target is highlighted by
 * cropping one snapshot of the whole activity, taken before the overlay is attached.
 * showInActivity collects the position, size and tip of each listed view that is not GONE,
 * captures the FrameLayout as mBitmap, adds the overlay and starts at the first step. Each next
 * call crops the target's region from mBitmap into view_tag, places the arrow and tip panel
 * relative to the target, and advances. The call after the last step recycles mBitmap and notifies
 * the GuideEvent listener. mBitmap, list and currIndex are set by setData and consumed by next.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.GuideData;

import java.util.ArrayList;
import java.util.List;

public class GuideView4 extends RelativeLayout {
	private Context mcontext;
	/**
	 * The snapshot that every step crops from; it is recycled and nulled when the tour ends, after
	 * which next can only report finishing again.
	 */
	private Bitmap mBitmap;

	private OvalImage view_tag;
	private ImageView view_array;
	private View view_content;
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	private int currIndex = 0;
	/**
	 * Flips applied to the arrow for the current step; rotationX decides after measurement whether
	 * the panel goes above the arrow.
	 */
	private float rotationX;
	private float rotationY;
	private List<GuideData> list;
	private GuideEvent listener;

	public GuideView4(Context context) {
		super(context);
		init(context);
	}

	public GuideView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * @param activity
	 *            引导图所在的
	 * @param ids
	 *            需要高亮的View的id
	 * @param contents
	 *            对应高亮View的提示语句
	 * @param finishEvent
	 *            结束事件
	 */
	public void showInActivity(Activity activity, int[] ids, String[] contents,
			GuideEvent finishEvent) {
		MQuery mq = new MQuery(activity);
		ArrayList<GuideData> list = new ArrayList<GuideData>();
		for (int i = 0; i < ids.length; i++) {
			GuideData data = new GuideData();
			View view = mq.id(ids[i]).getView();
			// A GONE view adds no step, while contents is still indexed by the id's position i.
			if (view.getVisibility() != View.GONE) {
				int[] xy = new int[2];// xy[0]就是左上角的x,xy[1]是左上角的y
				view.getLocationOnScreen(xy);
				data.x = xy[0];
				data.y = xy[1];
				data.height = view.getMeasuredHeight();
				data.width = view.getMeasuredWidth();
				data.conent = contents[i];
				list.add(data);
			}

		}
		FrameLayout fl = (FrameLayout) mq.getView();
		// The snapshot is taken before addView, so it shows the activity without the dark overlay.
		Bitmap bm = mq.id(fl).getViewbitmap();
		fl.addView(this);

		// Set before setData, since a null bitmap or an empty list makes next call onGuideFinish
		// immediately.
		setOnfinishListener(finishEvent);
		setData(bm, list);
	}

	/**
	 * Restarts from the first entry; a null bitmap ends the tour on the first next call.
	 */
	public void setData(Bitmap bm, List<GuideData> list) {
		LogUtil.showlog("bitmap:" + bm);
		mBitmap = bm;
		this.list = list;
		currIndex = 0;
		next();

	}

	public void setOnfinishListener(GuideEvent event) {
		listener = event;
	}

	/**
	 * Builds the highlight image, the arrow at a fixed 60 by 100 dp and the tip panel once, and
	 * gives each an id offset from hashCode.
	 */
	private void init(Context context) {
		System.gc();
		LogUtil.showlog("guideview init");
		mcontext = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();

		this.setBackgroundColor(0x99000000);

		view_tag = new OvalImage(context);
		view_tag.setId(hashCode() + 1);
		view_tag.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		view_array = new ImageView(context);
		view_array.setId(hashCode() + 2);
		view_array.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_array));
		view_array.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil
				.dip2px(mcontext, 60), DensityUtil.dip2px(mcontext, 100)));

		view_content = LayoutInflater.from(context).inflate(
				R.layout.layout_guide, null);
		if (view_content.getId() == 0) {
			view_content.setId(hashCode() + 3);
		}
		view_content.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(view_tag);
		addView(view_array);
		addView(view_content);

	}

	/**
	 * Each call shows list[currIndex] and then advances; the call after the last step ends the
	 * tour instead.
	 */
	private void next() {
		if (mBitmap == null) {
			currIndex = list.size();
		}
		if (currIndex > list.size() - 1) {
			// Recycling frees the snapshot's pixels, and nulling the field makes any later call
			// finish again instead of cropping a recycled bitmap.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			mBitmap = null;
			System.gc();
			if (listener != null) {
				listener.onGuideFinish(this);
			}

		} else {
			final GuideData data = list.get(currIndex);

			TextView tv = (TextView) view_content.findViewById(R.id.tv);
			Button btn = (Button) view_content.findViewById(R.id.btn);
			// On the last step the button reads finish, so pressing it ends the tour.
			if (currIndex == list.size() - 1) {
				btn.setText(R.string.finish);
			} else {
				btn.setText(R.string.nextstand);
			}
			tv.setText(data.conent);

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					next();
				}
			});
			LogUtil.showlog("调整前:" + data.toString());
			// Keeps the crop's right and bottom edges inside the snapshot, as createBitmap
			// requires: with a 1080 pixel wide snapshot, a target at x 1000 of width 200 is
			// cropped from x 880.
			if (data.y + data.height > mBitmap.getHeight()) {
				data.y = mBitmap.getHeight() - data.height;
			}
			if (data.x + data.width > mBitmap.getWidth()) {
				data.x = mBitmap.getWidth() - data.width;
			}
			LogUtil.showlog("调整后:" + data.toString());
			// Crops a new bitmap for this step; a negative x or y here would make createBitmap
			// throw.
			Bitmap bm = Bitmap.createBitmap(mBitmap, data.x,
					data.y, data.width, data.height);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tag
					.getLayoutParams();
			lp.leftMargin = data.x;
			lp.topMargin = data.y;

			view_tag.setImageBitmap(bm);
			view_tag.setLayoutParams(lp);

			LogUtil.showlog(data.toString());
			int x = data.x;
			int y = data.y;

			int width = data.width;

			RelativeLayout.LayoutParams lp_array = (RelativeLayout.LayoutParams) view_array
					.getLayoutParams();

			RelativeLayout.LayoutParams lp_content = (RelativeLayout.LayoutParams) view_content
					.getLayoutParams();
			// Clears the previous step's flips so they do not carry over.
			ViewHelper.setRotationX(view_array, 0);
			ViewHelper.setRotationY(view_array, 0);
			rotationX = 0;
			rotationY = 0;
			// On a 1920 pixel tall screen, y up to 480 puts the arrow below the target, y from
			// 1440 up puts it above, and anything between is sorted by width and horizontal
			// position.
			if (y <= SCREEN_H / 4f) {
				// 箭头向上
				LogUtil.showlog("上");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = (int) (data.y + data.height);

				lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin + lp_array.height;

			} else if (y >= SCREEN_H / 4f * 3) {
				// 箭头向下
				LogUtil.showlog("下");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				// The arrow sits above the target and is flipped vertically; the panel's top waits
				// until its height is measured.
				lp_array.topMargin = (int) (data.y - lp_array.height);
				lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);

				ViewHelper.setRotationX(view_array, 180);
				rotationX = 180;

			} else {

				// Wide targets choose above or below by which half of the screen their top edge
				// lies in.
				if (width > SCREEN_W / 2f) {

					if (y > SCREEN_H / 2f) {
						LogUtil.showlog("中下");
						lp_array.leftMargin = (int) (data.x + data.width / 2f);
						lp_array.topMargin = (int) (data.y - lp_array.height);
						lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);

						ViewHelper.setRotationX(view_array, 180);
						rotationX = 180;
					} else {
						LogUtil.showlog("中上");
						lp_array.leftMargin = (int) (data.x + data.width / 2f);
						lp_array.topMargin = (int) (data.y + data.height);

						lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
						lp_content.topMargin = lp_array.topMargin
								+ lp_array.height;
					}

				} else if (x <= SCREEN_W / 2f) {
					LogUtil.showlog("左");
					lp_array.leftMargin = (int) (data.x + data.width / 2f);
					lp_array.topMargin = (int) (data.y + data.height);

					lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
					lp_content.topMargin = lp_array.topMargin + lp_array.height;
				} else {
					// On the right half the arrow stays below but is mirrored horizontally.
					LogUtil.showlog("右");
					lp_array.leftMargin = (int) (data.x + data.width / 2f);
					lp_array.topMargin = (int) (data.y + data.height);

					lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
					lp_content.topMargin = lp_array.topMargin + lp_array.height;

					ViewHelper.setRotationY(view_array, 180);
					rotationY = 180;
				}

			}
			// Clamps the arrow to the screen, so a left margin of 1000 for a 180 pixel arrow on a
			// 1080 pixel screen becomes 900.
			if (lp_array.leftMargin < 0) {
				lp_array.leftMargin = 0;
			} else if (lp_array.leftMargin + lp_array.width > SCREEN_W) {
				lp_array.leftMargin = SCREEN_W - lp_array.width;
			}
			if (lp_array.topMargin < 0) {
				lp_array.topMargin = 0;
			} else if (lp_array.topMargin + lp_array.height > SCREEN_H) {
				lp_array.topMargin = SCREEN_H - lp_array.height;
			}
			// Measuring with AT_MOST limits of three quarters of the width and half the height
			// gives the panel's real size for placement and clamping.
			int w = View.MeasureSpec.makeMeasureSpec(
					(int) (SCREEN_W * 0.75),
					View.MeasureSpec.AT_MOST);
			int h = View.MeasureSpec.makeMeasureSpec(SCREEN_H / 2,
					View.MeasureSpec.AT_MOST);
			view_content.measure(w, h);
			if (rotationX == 180) {
				// The arrow points down, so the panel sits its own measured height above it.
				lp_content.topMargin = lp_array.topMargin - view_content.getMeasuredHeight();
			}
			LogUtil.showlog("w:" + w + ",h:" + h);
			// Uses the measured size, because the layout params only hold WRAP_CONTENT.
			if (lp_content.leftMargin < 0) {
				lp_content.leftMargin = 0;
			} else if (lp_content.leftMargin
					+ view_content.getMeasuredWidth() > SCREEN_W) {
				lp_content.leftMargin = SCREEN_W
						- view_content.getMeasuredWidth();
			}
			if (lp_content.topMargin < 0) {
				lp_content.topMargin = 0;
			} else if (lp_content.topMargin
					+ view_content.getMeasuredHeight() > SCREEN_H) {
				lp_content.topMargin = SCREEN_H
						- view_content.getMeasuredHeight();
			}
			LogUtil.showlog("measureheight:" + view_content.getMeasuredHeight());
			LogUtil.showlog("measurewidth:" + view_content.getMeasuredWidth());
			LogUtil.showlog("left:" + lp_content.leftMargin);
			LogUtil.showlog("top:" + lp_content.topMargin);
			view_array.setLayoutParams(lp_array);

			view_content.setLayoutParams(lp_content);

			// Advanced after the step is shown, so the next button press shows the following
			// entry.
			currIndex++;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Receives this overlay once the tour has run past its last step.
	 */
	public interface GuideEvent {
		public void onGuideFinish(View view);
	}

}
