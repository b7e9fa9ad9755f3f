/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: a background, a width in pixels and an icon. */
public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	private Drawable icon;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * These getters are package-private here, while the library's are public.
	 */
	Context getContext() {
		return context;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	Drawable getIcon() {
		return icon;
	}
}
