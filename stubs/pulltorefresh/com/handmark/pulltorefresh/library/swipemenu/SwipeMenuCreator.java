/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library.swipemenu;

/** Fills the swipe menu of a list row; called once for every new row view. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
