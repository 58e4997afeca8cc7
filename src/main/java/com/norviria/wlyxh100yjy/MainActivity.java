/*
 * Shows a swipeable guide on the first launch after each app version change, and otherwise goes
 * straight on to the main screen. createActivity compares the installed version code with the one
 * stored in Setting and calls init only when they differ. init pairs each page of the SplashLayout
 * with an indicator dot. The page-change and dot-click listeners both go through setCurPoint,
 * which moves the selection and shows the experience button on the last page. Without an SD card,
 * the activity shows a message and ends the whole process.
 */
package com.norviria.wlyxh100yjy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.SplashLayout;

/**
 * @ClassName: MainActivity
 * @Description: 引导页
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set only on the SD-card branch of createActivity; the version check and the experience
	 * button use it.
	 */
	private Context ctx;

	SplashLayout splashLayout;
	LinearLayout linearLayout;
	ImageView image;
	private FrameLayout loadingLayout;
	int mViewCount;
	int mCurSel;
	/**
	 * One indicator dot per page; the dot that is disabled marks the current page.
	 */
	ImageView[] mImageView;

	// Initialization
	private void init() {
		splashLayout = (SplashLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);

		image = (ImageView) findViewById(R.id.btn_experience);
		// The page count comes from the SplashLayout, but the dots are read from linearLayout by
		// the same index, so linearLayout needs at least this many ImageView children.
		mViewCount = splashLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {

			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			// The tag holds the page index, which MOnClickListener reads back to know which page
			// to snap to.
			mImageView[i].setTag(i);
		}
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		splashLayout.setOnViewChangeListener(new MOnViewChangeListener());
		// Stays unclickable until the user reaches the last page, so a tap on it cannot close the
		// guide early.
		loadingLayout.setEnabled(false);
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WindowsUtil.getInstance().goMainActivity(ctx);
				finish();
			}
		});

	}

	private class MOnViewChangeListener implements SplashLayout.OnViewChangeListener {

		@Override
		public void onViewChange(int view) {
			if (view >= 0 && mCurSel != view) {
				// A page index above mViewCount - 2 is the last page; with 4 pages, index 3 makes
				// the loading layout clickable.
				if (view > mViewCount - 2) {
					loadingLayout.setEnabled(true);
				} else if (view > mViewCount - 1) {
					finish();
				}
				setCurPoint(view);
			}
		}
	}

	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int pos = (Integer) (v.getTag());
			setCurPoint(pos);
			splashLayout.snapToScreen(pos);
		}
	}

	private void setCurPoint(int pos) {
		// Ignores out-of-range indexes and the page that is already selected, so swipe and click
		// events that repeat the current page change nothing.
		if (pos < 0 || pos > mViewCount - 1 || mCurSel == pos)
			return;
		mImageView[mCurSel].setEnabled(true);
		mImageView[pos].setEnabled(false);
		// The experience button appears only on the last page and is never hidden again.
		if (pos == mViewCount - 1) {
			image.setVisibility(View.VISIBLE);
		}
		mCurSel = pos;
	}

	@Override
	public void initData() {

	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// Without an SD card, the activity finishes and the process is killed about a second later
		// from a background thread.
		if (!Global.HASSDCARD) {
			ToastUtil.showMessage(this, "请插入sdcard后再使用本软件！");
			finish();
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		} else {
			ctx = this;
			// requestWindowFeature must be called before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setContentView(R.layout.activity_introduce);
			try {
				int clientVersion = AppUtil.getselfVersionCode(ctx);
				// Version codes are compared as strings. A mismatch, including no stored value,
				// saves the new code and shows the guide; a match skips the guide.
				if (!String.valueOf(clientVersion).equals(Setting.getInstance(this).getVersionCode())) {
					Setting.getInstance(this).setVersionCode(clientVersion + "");
					init();
				} else {
					WindowsUtil.getInstance().goMainActivity(ctx);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {

	}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
}
