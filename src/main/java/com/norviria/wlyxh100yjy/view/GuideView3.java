/*
 * Runs a step-by-step highlight tour over an activity. showInActivity records the screen position,
 * size and tip text of each listed view that is not GONE, attaches this translucent overlay to the
 * activity's FrameLayout and starts the tour. Each call to next shows one step: it draws a
 * snapshot of the target into view_tag at the target's position, then places the arrow image and
 * the tip panel above or below it depending on where the target sits on screen. The panel's button
 * calls next again, and once the list is exhausted the GuideEvent listener is told the tour has
 * finished. currIndex, list and activityView are shared by setData and next, so setData must run
 * before any step is shown.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class GuideView3 extends RelativeLayout {
	private Context mcontext;

	private OvalImage view_tag;
	private ImageView view_array;
	private View view_content;
	/**
	 * Root in which target ids are looked up and whose measured size bounds each target; when it
	 * is null, next ends the tour at once.
	 */
	private View activityView;
	/**
	 * Screen size in pixels, read once in init; every zone test and clamp in next uses these, not
	 * the overlay's own size.
	 */
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	private int currIndex = 0;
	/**
	 * Flips applied to the arrow for the current step; next resets both to 0 and reads rotationX
	 * after measuring the panel to decide whether the panel goes above the arrow.
	 */
	private float rotationX;
	private float rotationY;
	private List<GuideData> list;
	private GuideEvent listener;

	public GuideView3(Context context) {
		super(context);
		init(context);
	}

	public GuideView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideView3(Context context, AttributeSet attrs, int defStyle) {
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
			// A GONE view adds no step, so the tour can be shorter than ids; contents is still
			// indexed by the id's position i.
			if (view.getVisibility() != View.GONE) {
				int[] xy = new int[2];// xy[0]就是左上角的x,xy[1]是左上角的y

				// The screen coordinates of the top-left corner become the highlight's margins
				// inside this overlay.
				view.getLocationOnScreen(xy);
				data.id = ids[i];
				data.x = xy[0];
				data.y = xy[1];
				data.height = view.getMeasuredHeight();
				data.width = view.getMeasuredWidth();
				data.conent = contents[i];
				list.add(data);
			}

		}
		// The same FrameLayout that hosts the overlay becomes activityView, the root for id
		// lookups and bounds.
		FrameLayout fl = (FrameLayout) mq.getView();
		fl.addView(this);

		// The listener is set before setData because a list with no visible targets makes next
		// call onGuideFinish straight away.
		setOnfinishListener(finishEvent);
		setData(fl, list);
	}

	/**
	 * Restarts the tour from the first entry and shows it immediately.
	 */
	public void setData(View view, List<GuideData> list) {
		activityView = view;
		this.list = list;
		currIndex = 0;
		next();

	}

	public void setOnfinishListener(GuideEvent event) {
		listener = event;
	}

	private void init(Context context) {
		// Builds the three children once: view_tag for the target snapshot, view_array for the
		// arrow at a fixed 60 by 100 dp, and view_content for the tip text and button.
		System.gc();
		LogUtil.showlog("guideview init");
		mcontext = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();

		// Alpha 0x99 darkens the screen beneath, except where the children draw on top.
		this.setBackgroundColor(0x99000000);

		view_tag = new OvalImage(context);
		// Offsets from hashCode give the three children distinct ids; the panel keeps its own id
		// if the inflated layout already has one.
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
		if (view_content.getId()==0) {
			view_content.setId(hashCode() + 3);
		}
		view_content.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(view_tag);
		addView(view_array);
		addView(view_content);

	}

	/**
	 * Each call shows list[currIndex] and then advances, so the nth call shows step n-1; the call
	 * after the last step reports the finish instead.
	 */
	private void next() {
		if (activityView == null) {
			currIndex = list.size();
		}
		if (currIndex > list.size() - 1) {
			System.gc();
			if (listener != null) {
				listener.onGuideFinish(this);
			}

		} else {
			final GuideData data = list.get(currIndex);

			TextView tv = (TextView) view_content.findViewById(R.id.tv);
			Button btn = (Button) view_content.findViewById(R.id.btn);
			// On the last step the button reads finish, and pressing it calls next with currIndex
			// equal to the list size, which ends the tour.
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
			// Pulls the target back inside the root's measured bounds: in a root 1800 pixels tall,
			// a target at y 1750 with height 100 moves to y 1700.
			if (data.y + data.height > activityView.getMeasuredHeight()) {
				data.y = activityView.getMeasuredHeight() - data.height;
			}
			if (data.x + data.width > activityView.getMeasuredWidth()) {
				data.x = activityView.getMeasuredWidth() - data.width;
			}
			LogUtil.showlog("调整后:" + data.toString());
			// The highlight is a fresh drawing of the live target view, looked up by its id under
			// the root.
			Bitmap bm = getViewBitmap(activityView.findViewById(data.id));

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
			// Flips from the previous step are cleared first so they do not carry over.
			ViewHelper.setRotationX(view_array, 0);
			ViewHelper.setRotationY(view_array, 0);
			rotationX = 0;
			rotationY = 0;
			// On a screen 1920 pixels tall, targets with y up to 480 get the arrow below them, y
			// from 1440 up get it above, and the rest are sorted by width and horizontal position.
			if (y <= SCREEN_H / 4f) {
				// 箭头向上
				LogUtil.showlog("上");
				// The arrow's left edge goes at the target's horizontal centre, so x 100 with
				// width 200 gives 200; the panel is then centred on the arrow's own centre.
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = (int) (data.y + data.height);

				lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin + lp_array.height;

			} else if (y >= SCREEN_H / 4f * 3) {
				// 箭头向下
				LogUtil.showlog("下");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				// The arrow sits directly above the target and is flipped vertically; the panel's
				// top is set later, once its height is known.
				lp_array.topMargin = (int) (data.y - lp_array.height);
				lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);

				ViewHelper.setRotationX(view_array, 180);
				rotationX = 180;

			} else {

				// Targets wider than half the screen pick above or below by which half of the
				// screen their top edge lies in.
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
					// On the right half the arrow stays below the target but is mirrored
					// horizontally.
					LogUtil.showlog("右");
					lp_array.leftMargin = (int) (data.x + data.width / 2f);
					lp_array.topMargin = (int) (data.y + data.height);

					lp_content.leftMargin = (int) ((lp_array.leftMargin + lp_array.width / 2f) - lp_content.width / 2f);
					lp_content.topMargin = lp_array.topMargin + lp_array.height;

					ViewHelper.setRotationY(view_array, 180);
					rotationY = 180;

				}

			}
			// Keeps the arrow fully on screen: on a screen 1080 pixels wide, an arrow 180 pixels
			// wide with a left margin of 1000 moves to 900.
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

			// The panel is measured to at most three quarters of the screen width and half its
			// height, 810 by 960 on a 1080 by 1920 screen, so its real size is known before
			// clamping.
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
			// Clamping uses the measured size because the panel's layout params only say
			// WRAP_CONTENT.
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

			// Advanced only after the step is shown, so the button's next call moves on to the
			// following entry.
			currIndex++;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Called once the last step has been passed, with this overlay as the argument.
	 */
	public interface GuideEvent {
		public void onGuideFinish(View view);
	}

	/**
	 * 获取视图的Bitmap对象
	 * 
	 * @param view
	 * @return Bitmap
	 */
	private static Bitmap getViewBitmap(View view) {
		// Renders the view into a new ARGB_8888 bitmap of its current size; a view with zero width
		// or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
