/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A pull-to-refresh wrapper around a plain ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ListView createList(Context context) {
		return new ListView(context);
	}
}
