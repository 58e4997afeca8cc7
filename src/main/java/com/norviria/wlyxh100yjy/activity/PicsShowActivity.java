/*
 * Shows a swipeable set of images from the intent's "urls" list, starting at the page in "index".
 * Each URL gets a LoadImageFrameLayout, added both to the SlideAndZommLayout and to views in the
 * same order, so a page number is also a list index. Page changes update index and start loading
 * that page, a long click saves the current page's image, and a tap closes the screen unless the
 * layout's last state is 2.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.OnZoomImageViewEvent;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.LoadImageFrameLayout;
import com.norviria.wlyxh100yjy.view.SlideAndZommLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *单独图片浏览展示
 */
public class PicsShowActivity extends Activity implements SlideAndZommLayout.SlidePageChangeListener, View.OnClickListener, OnZoomImageViewEvent {

	private List<String> urls;
	private List<LoadImageFrameLayout> views;

	private SlideAndZommLayout view;
	private int index;

	private ViewPager mViewPager;

	private ProgressWheel progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_picshow);

		// With no list, the screen shows a toast and finishes, leaving views null.
		urls = getIntent().getStringArrayListExtra("urls");
		// Defaults to the first page when no index is given.
		index = getIntent().getIntExtra("index", 0);
		if (urls == null){
			ToastUtil.showMessage(this, "无效链接!");
			finish();
		}else{

			views = new ArrayList<LoadImageFrameLayout>();
			view = (SlideAndZommLayout) findViewById(R.id.layout);
			view.setPageChangeListener(this);
			for (String url : urls) {
				LoadImageFrameLayout subview = new LoadImageFrameLayout(this);
				subview.setImageUrl(url);
				subview.setOnZoomChangeListener(this);
				views.add(subview);
				view.addView(subview);
			}
			LogUtil.showlog("index:"+index);
			// Moves to the requested starting page.
			view.snapToScreen(index);
		}

	}

	@Override
	public void onPageChange(int index) {
		// remember the page on screen so a long click saves that photo
		this.index = index;
		// Loading starts each time a page becomes current.
		views.get(index).startLoad();
	}

	@Override
	public void onLongClickLayout() {
		LoadImageFrameLayout loadImageFrameLayout = views.get(index);
		loadImageFrameLayout.savePhoto();
	}



	@Override
	public void onClick(View v) {
		// Any click registered here closes the viewer.
		finish();
	}

	@Override
	public void onZoom() {
	}

	@Override
	public void onScale() {
	}

	@Override
	public void onCliked() {
		// A tap closes the viewer only when the layout's last state is not 2.
		if (view.getLastStat() != 2){
			finish();
		}
	}

	@Override
	public void onLongCliked() {
		// Does the same as onLongClickLayout: saves the image on the current page.
		LoadImageFrameLayout loadImageFrameLayout = views.get(index);
		loadImageFrameLayout.savePhoto();
	}

}
