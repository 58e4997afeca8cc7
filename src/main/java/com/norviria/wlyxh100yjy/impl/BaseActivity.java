package com.norviria.wlyxh100yjy.impl;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every plain screen. onCreate runs the template createActivity (the content view),
 * initData (the screen's helpers and data), then initView (listeners, first loads). While it
 * lives the screen is in ActivityManager and is a ClassConcrete observer: postDataUpdate
 * reaches every open screen and fragment (this one too), and each answers in onDataUpdate.
 */
public abstract class BaseActivity extends Activity implements ClassObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		ClassConcrete.getInstance().addObserver(this);
		createActivity(savedInstanceState);
		initData();
		initView();
	}

	/** Sets the content view (and anything that must come before it, such as the theme). */
	public abstract void createActivity(Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();

	/** This screen, for code in listeners where this is the listener. */
	public Activity getActivity() {
		return this;
	}

	/** Sends data to every registered observer, through ClassConcrete. */
	public void postDataUpdate(Object data) {
		ClassConcrete.getInstance().postDataUpdate(getClass(), data);
	}

	/** A screen overrides this for the updates it cares about; the base ignores them. */
	@Override
	public boolean onDataUpdate(Object data) {
		return false;
	}

	@Override
	protected void onDestroy() {
		ClassConcrete.getInstance().removeObserver(this);
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
