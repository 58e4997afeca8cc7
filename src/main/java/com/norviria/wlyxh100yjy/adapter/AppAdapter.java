package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters that show one list of T: it keeps the activity and the list, and
 * subclasses only bind rows in getView from mlist.
 */
public abstract class AppAdapter<T> extends BaseAdapter {
	protected Activity mActivity;
	protected List<T> mlist;

	public AppAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged. A
	 * null list shows as no rows.
	 */
	public void setData(List<T> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public T getItem(int position) {
		return mlist == null ? null : mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
