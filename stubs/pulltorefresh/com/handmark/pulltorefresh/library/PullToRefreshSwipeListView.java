/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

/** A pull-to-refresh wrapper around a SwipeMenuListView that carries one header row. */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	SwipeMenuListView createRefreshableView(Context context, View header) {
		SwipeMenuListView list = new SwipeMenuListView(context);
		list.addHeaderView(header, null, false);
		return list;
	}

	@Override
	boolean isReadyForPullStart() {
		return isListAtTop(getRefreshableView());
	}

	@Override
	boolean isReadyForPullEnd() {
		return isListAtBottom(getRefreshableView());
	}
}
