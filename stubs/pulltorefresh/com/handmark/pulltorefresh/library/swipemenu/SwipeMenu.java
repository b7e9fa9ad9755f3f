/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items shown when a list row is swiped to the left. */
public class SwipeMenu {
	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Null items are skipped here; the library's SwipeMenu adds them too.
	 */
	public void addMenuItem(SwipeMenuItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
