package com.norviria.wlyxh100yjy.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * BaseActivity for the screens that host support fragments (the tabs, the circles): the same
 * template, the same registration with ActivityManager and ClassConcrete.
 */
public abstract class BaseFramActivity extends FragmentActivity implements ClassObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		ClassConcrete.getInstance().addObserver(this);
		createActivity(savedInstanceState);
		initData();
		initView();
	}

	/** Sets the content view. */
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
