/*
 * Holds one PullToRefreshListView and calls onRefreshComplete on it when run, so the list must be
 * non-null by then.
 */
package com.dorsara.www.tools;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新的刷新线程
 */
public class MyRunnable implements Runnable {
	private PullToRefreshListView pullToRefresh;

	public MyRunnable(PullToRefreshListView pullToRefresh) {
		this.pullToRefresh = pullToRefresh;
	}

	@Override
	public void run() {
		pullToRefresh.onRefreshComplete();
		// 完成后停止刷新的picture
	}
}
