package com.norviria.wlyxh100yjy.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab and list fragments. onCreateView runs the template createView (inflates and
 * returns the root, kept in view), initData, then initView. From onCreate to onDestroy the
 * fragment is a ClassConcrete observer, so only a fragment that was added gets updates (and
 * ClassConcrete.containThisClass tells whether it is there).
 */
public abstract class BaseFrament extends Fragment implements ClassObserver {

	/** The root view createView returned. */
	protected View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClassConcrete.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = createView(inflater, container, savedInstanceState);
		initData();
		initView();
		return view;
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();

	@Override
	public boolean onDataUpdate(Object data) {
		return false;
	}

	@Override
	public void onDestroy() {
		ClassConcrete.getInstance().removeObserver(this);
		super.onDestroy();
	}
}
