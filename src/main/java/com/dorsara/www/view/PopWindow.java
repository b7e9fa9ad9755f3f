/*
 * A dropdown PopupWindow holding a ListView from core_popwindow_list. setAdatper fills it and
 * setTargetView names the field. A row tap passes the target and that row's adapter item to the
 * ListViewCallBack, then closes the popup. The listener must be set before the user can tap a row.
 */
package com.dorsara.www.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.ListViewCallBack;

/**
 * 下拉选择框：列出 adapter 的各行，点一行后把 (目标控件, 该行数据) 交给监听并关闭。
 */
public class PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private final ListView listView;
	private View targetView;
	private ListViewCallBack listener;

	public PopWindow(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.core_popwindow_list, null);
		listView = (ListView) content.findViewById(R.id.core_pop_list);
		listView.setOnItemClickListener(this);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take the back key, and outside-touchable with a
		// background lets a tap outside close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnListViewListListener(ListViewCallBack listener) {
		this.listener = listener;
	}

	/** 选中的结果写给哪个控件 */
	public void setTargetView(View view) {
		this.targetView = view;
	}

	public void setAdatper(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's getItem, so what the listener receives depends
		// on the adapter.
		listener.callback(targetView, parent.getItemAtPosition(position));
		dismiss();
	}
}
