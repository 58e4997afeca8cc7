/*
 * Lets a caller end a running refresh or load-more, and switch either feature on or off.
 */
package com.norviria.wlyxh100yjy.view;

public interface ScaleListViewInterface {
	public void stopRefresh();

	public void stopLoadMore();

	public void setRefreshEnable(boolean enable);

	public void setLoadMoreEnable(boolean enable);
}
