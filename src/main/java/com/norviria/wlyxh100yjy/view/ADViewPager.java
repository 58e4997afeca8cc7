/*
 * Shows a list of image URLs as an endlessly wrapping carousel that advances on its own and uses
 * an accordion page transition. setImages places the n real pages between a copy of the last image
 * and a copy of the first. The internal page-change listener jumps off those copies once scrolling
 * settles, and callers see only real positions 0..n-1. start posts a task on a Handler that
 * reposts itself and advances one page per interval, unless a drag started within that interval.
 * pause and stop end that loop.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norviria.mquery.NetAccess;
import com.zwq.view.effect.AccordionTransformer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件
 * 
 * @ClassName: ADViewPager
 * @Description: 轮播图控件
 * 
 */
public class ADViewPager extends ViewPager {
	private Context mcontext;
	private OnPagerClickListener pListener;// 图片点击事件
	/**
	 * Set by setImages. The scroll listener reads its size, so it must be set before any page
	 * events arrive.
	 */
	private List<String> urls;// 轮播图url数组
	/**
	 * The caller's listener, which receives positions already shifted into the real range.
	 */
	private ViewPager.OnPageChangeListener mListener;

	private long lastSlideTime; // 最新滑动的时间

	private long carouselTime = 5000; // 轮播时间间隔,默认5秒
	private int currIndex;// 当前索引
	/**
	 * LoopRunable checks this before reposting itself, so once it is false the chain of posts ends
	 * at the next run.
	 */
	private boolean isLoop;// 是否循环

	private MyViewPagerAdapter adapter; // 滑页适配器

	private Handler mHandler = new Handler();

	private LoopRunable runable = new LoopRunable();

	public ADViewPager(Context context) {
		super(context);
		init(context);
	}

	public ADViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		this.mcontext = context;
		super.setPageTransformer(true, new AccordionTransformer());
		// Registered through super so that the override below, which only stores the caller's
		// listener, cannot replace this wrapper.
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag counts as user activity, so the auto-advance waits a full interval after
				// a swipe starts.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					lastSlideTime = System.currentTimeMillis();
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Example with three URLs: the pages are [u2,u0,u1,u2,u0]. Settling on page 0
					// jumps to page 3, and settling on page 4 jumps to page 1. Both jumps skip
					// animation, so the wrap looks seamless.
					int currIndex = getCurrentItem(), tagIndex = currIndex;
					if (currIndex == 0) {
						tagIndex = urls.size();
					} else if (currIndex == urls.size() + 1) {
						tagIndex = 1;
					}
					if (currIndex != tagIndex) {
						setCurrentItem(tagIndex, false);
					}
				}
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}

			@Override
			public void onPageSelected(int index) {
				// Pages 0 and n+1 are copies and are not reported; page k maps to real position
				// k-1.
				if (index != 0 && index != urls.size() + 1) {
					currIndex = index;// 在第一张后滑动，索引从1开始,最后一位加索引是list.size()+1
					if (mListener != null) {
						mListener.onPageSelected(currIndex - 1);
					}
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * Must be set before setImages, because getView attaches a click handler only when this
	 * listener already exists.
	 */
	public void setOnPagerClickListener(OnPagerClickListener listener) {
		this.pListener = listener;
	}

	/**
	 * 
	 * @Title: start
	 * @Description: 开始计时器轮播
	 * @return void 返回类型
	 */
	public void start() {
		if (!isLoop) {
			isLoop = true;
			currIndex = 0;
			// Removing any pending run first keeps a single chain of posts.
			mHandler.removeCallbacks(runable);
			mHandler.postDelayed(runable, carouselTime);
		}
	}

	/**
	 * 
	 * @Title: pause
	 * @Description: 暂停滚动，可继续
	 * @return void 返回类型
	 */
	public void pause() {
		// Posted runs stay queued, but the next one returns without reposting, so start can resume
		// the loop later.
		this.isLoop = false;
	}

	/**
	 * @Title: stop
	 * @Description: 结束，不可继续
	 * @return void 返回类型
	 */
	public void stop() {
		this.isLoop = false;
		mHandler.removeCallbacks(runable);
	}

	/**
	 *设置图片
	 * @Title: setImages
	 * @Description: 设置图片列表资源
	 * @param urls 图片地址
	 * @param defcurrindex 默认位置设定
	 * @return void 返回类型
	 * @throws InvalidParameterException 列表为空时
	 */
	public void setImages(List<String> urls, int defcurrindex) {
		if (urls == null || urls.size() == 0) {
			throw new InvalidParameterException("list不能为空，且大小不能少于1!");
		} else {
			// 保存轮播数组
			this.urls = urls;
		}
		ArrayList<View> list = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			list.add(getView(i, url));
		}
		// 处理首尾呈现,首部加尾，尾部加首
		int endindex = urls.size() - 1;
		// The copy of the last image goes in front and the copy of the first goes at the end,
		// giving n+2 pages. Each copy keeps its real index for click reports.
		list.add(0, getView(endindex, urls.get(endindex)));
		list.add(getView(0, urls.get(0)));
		adapter = new MyViewPagerAdapter(list);
		setAdapter(adapter);
		// Real index d sits at page d+1, and the caller's listener is told d directly.
		setCurrentItem(defcurrindex + 1);
		if (mListener != null) {
			mListener.onPageSelected(defcurrindex);
		}
	}

	private View getView(final int index, String url) {
		ImageView image = new ImageView(mcontext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		NetAccess.image(image, url);
		if (pListener != null) {
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pListener.onPageClick(v, index);
				}
			});
		}
		return image;
	}

	/**
	 * 循环执行线程
	 * 
	 * @ClassName: ADViewPager.java
	 * 
	 */
	private class LoopRunable implements Runnable {
		@Override
		public void run() {
			// Reposting before the time check keeps the loop alive even when this run skips the
			// advance.
			if (isLoop) {
				mHandler.postDelayed(runable, carouselTime);
			} else {
				return;
			}
			// Advances only if the last drag started at least one interval ago. Before any drag,
			// lastSlideTime is 0, so the run advances.
			if (System.currentTimeMillis() - lastSlideTime >= carouselTime) {
				// Moving onto the trailing copy is undone by the idle-state jump back to page 1.
				int tagIndex = getCurrentItem() + 1;
				setCurrentItem(tagIndex);
			}
		}
	}

	public interface OnPagerClickListener {
		void onPageClick(View view, int position);
	}
}
