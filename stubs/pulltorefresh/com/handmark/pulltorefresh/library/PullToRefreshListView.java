/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A pull-to-refresh wrapper around a plain ListView that carries one header row. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ListView createRefreshableView(Context context, View header) {
		ListView list = new ListView(context);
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
