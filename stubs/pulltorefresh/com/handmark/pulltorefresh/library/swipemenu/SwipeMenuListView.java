/*
 * A small stand-in written for this project, replacing the outside pull-to-refresh/swipe-menu
 * list library. It holds only the members the app calls.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows show a menu when swiped to the left. Each row view the adapter returns is
 * wrapped so the menu sits past its right edge; a tap on a menu item calls the listener with the
 * adapter position (header rows not counted) and closes the menu. While a menu is open, the next
 * touch elsewhere only closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_IDLE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SWALLOW = 2;
	private static final int TOUCH_OTHER = 3;

	private final int touchSlop;
	private final int defaultItemWidth;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	private SwipeMenuLayout openRow;
	private SwipeMenuLayout touchRow;
	private int touchState = TOUCH_IDLE;
	private float downX;
	private float downY;
	private int startOffset;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
				getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		closeOpenRow(false);
		// Rows already on screen get their menu rebuilt on the next bind.
		invalidateViews();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		touchRow = null;
		touchState = TOUCH_IDLE;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void closeOpenRow(boolean animate) {
		if (openRow != null) {
			if (animate) {
				openRow.smoothClose();
			} else {
				openRow.closeNow();
			}
			openRow = null;
		}
	}

	private SwipeMenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	private void beginTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		touchState = TOUCH_IDLE;
		touchRow = rowAt(downX, downY);
		if (openRow != null) {
			boolean onOpenMenu = touchRow == openRow
					&& downX - openRow.getLeft() >= openRow.getWidth() - openRow.getScrollX();
			if (!onOpenMenu) {
				// A touch anywhere but on the open menu just closes it.
				closeOpenRow(true);
				touchRow = null;
				touchState = TOUCH_SWALLOW;
			}
		}
	}

	/** Decides, on a move, whether this gesture becomes a sideways swipe of the touched row. */
	private boolean shouldStartSwipe(MotionEvent ev) {
		if (touchState != TOUCH_IDLE) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			// A vertical gesture: leave it to the list for the rest of this touch.
			touchState = TOUCH_OTHER;
			return false;
		}
		if (touchRow == null || !touchRow.hasMenu()) {
			return false;
		}
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (dx < 0 || touchRow.getScrollX() > 0);
	}

	private void startSwipe(MotionEvent ev) {
		touchState = TOUCH_SWIPE;
		startOffset = touchRow.getScrollX();
		downX = ev.getX();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Let the list drop its own press / tap tracking for this gesture.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void endSwipe() {
		SwipeMenuLayout row = touchRow;
		touchState = TOUCH_IDLE;
		touchRow = null;
		if (row == null) {
			return;
		}
		int offset = row.getScrollX();
		int width = row.getMenuWidth();
		boolean open = startOffset > 0 ? offset > width * 2 / 3 : offset > width / 3;
		if (open) {
			if (openRow != null && openRow != row) {
				openRow.smoothClose();
			}
			row.smoothOpen();
			openRow = row;
		} else {
			row.smoothClose();
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			beginTouch(ev);
			if (touchState == TOUCH_SWALLOW) {
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && shouldStartSwipe(ev)) {
			startSwipe(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (touchState == TOUCH_SWALLOW) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchState = TOUCH_IDLE;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && shouldStartSwipe(ev)) {
			startSwipe(ev);
		}
		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				touchRow.setOffset(startOffset - (int) (ev.getX() - downX));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				endSwipe();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onMenuItemTapped(SwipeMenuLayout row, int index) {
		row.smoothClose();
		if (openRow == row) {
			openRow = null;
		}
		if (menuItemClickListener != null) {
			menuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
		}
	}

	/** Builds the row's menu from the current creator: one icon button per item. */
	@SuppressWarnings("deprecation")
	private void buildMenu(final SwipeMenuLayout row) {
		if (menuCreator == null) {
			row.setMenu(null, null, 0, null);
			return;
		}
		SwipeMenu menu = new SwipeMenu(getContext());
		menuCreator.create(menu);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			row.setMenu(menu, null, 0, menuCreator);
			return;
		}
		LinearLayout menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		int totalWidth = 0;
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			// An unset or zero width becomes 72 dp here, while the library lays each button out at
			// the item's own width, so a zero width gives an invisible button there.
			int width = item.getWidth() > 0 ? item.getWidth() : defaultItemWidth;
			totalWidth += width;
			ImageView button = new ImageView(getContext());
			Drawable background = item.getBackground();
			if (background != null) {
				button.setBackgroundDrawable(background);
			}
			button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			button.setImageDrawable(item.getIcon());
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuItemTapped(row, index);
				}
			});
			// Focusable children would stop the list's own item clicks.
			button.setFocusable(false);
			menuView.addView(button, new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		row.setMenu(menu, menuView, totalWidth, menuCreator);
	}

	/** Hands every call to the caller's adapter, wrapping each row view in a SwipeMenuLayout. */
	private final class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = convertView instanceof SwipeMenuLayout
					? (SwipeMenuLayout) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.getContentView(),
					parent);
			if (row == null) {
				row = new SwipeMenuLayout(getContext());
			}
			row.setContentView(content);
			if (!row.isBuiltWith(menuCreator)) {
				buildMenu(row);
			}
			if (row == openRow) {
				openRow = null;
			}
			if (row == touchRow) {
				touchRow = null;
				touchState = touchState == TOUCH_SWIPE ? TOUCH_OTHER : touchState;
			}
			row.closeNow();
			row.setPosition(position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
