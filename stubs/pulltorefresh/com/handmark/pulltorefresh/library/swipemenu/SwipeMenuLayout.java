/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * One list row: the adapter's row view filling the width, with the menu laid out just past its
 * right edge. Scrolling the row to the right by the menu's width brings the menu into view.
 */
final class SwipeMenuLayout extends ViewGroup {
	private static final int SETTLE_MILLIS = 200;

	private final Scroller scroller;
	private View contentView;
	private View menuView;
	private SwipeMenu menu;
	private SwipeMenuCreator builtWith;
	private int menuWidth;
	private int position;

	SwipeMenuLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View view) {
		if (view == contentView) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		contentView = view;
		addView(view, 0);
	}

	/** Replaces the menu; menuView may be null when there is no item. */
	void setMenu(SwipeMenu menu, View menuView, int menuWidth, SwipeMenuCreator builtWith) {
		if (this.menuView != null) {
			removeView(this.menuView);
		}
		this.menu = menu;
		this.menuView = menuView;
		this.menuWidth = menuView == null ? 0 : menuWidth;
		this.builtWith = builtWith;
		if (menuView != null) {
			addView(menuView);
		}
		closeNow();
	}

	boolean isBuiltWith(SwipeMenuCreator creator) {
		return builtWith == creator;
	}

	SwipeMenu getMenu() {
		return menu;
	}

	boolean hasMenu() {
		return menuWidth > 0;
	}

	int getMenuWidth() {
		return menuWidth;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	/** Shows the given width of the menu, kept within [0, menu width]. */
	void setOffset(int offset) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(clamp(offset), 0);
	}

	void closeNow() {
		setOffset(0);
	}

	void smoothOpen() {
		settleTo(menuWidth);
	}

	void smoothClose() {
		settleTo(0);
	}

	private void settleTo(int target) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int from = getScrollX();
		target = clamp(target);
		if (from == target) {
			return;
		}
		scroller.startScroll(from, 0, target - from, 0, SETTLE_MILLIS);
		invalidate();
	}

	private int clamp(int offset) {
		return Math.max(0, Math.min(offset, menuWidth));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (contentView != null) {
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
			height = contentView.getMeasuredHeight();
		}
		if (menuView != null) {
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (contentView != null) {
			contentView.layout(0, 0, width, height);
		}
		if (menuView != null) {
			menuView.layout(width, 0, width + menuWidth, height);
		}
	}
}
