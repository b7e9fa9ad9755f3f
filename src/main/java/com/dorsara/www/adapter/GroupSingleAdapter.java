/*
 * A plain BaseAdapter over a list of strings, each shown in the one TextView of
 * core_item_group_single. setList replaces the whole list and redraws it.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsara.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列文字的选择列表（如包装方式），行和数据都是字符串。
 */
public class GroupSingleAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty, so getCount is 0 until setList is called.
	 */
	private List<String> list = new ArrayList<String>();

	public GroupSingleAdapter(Context context) {
		this.context = context;
	}

	/** null 时清空 */
	public void setList(List<String> list) {
		// The caller's list is stored by reference, so later changes the caller makes appear after
		// the next notifyDataSetChanged.
		this.list = list == null ? new ArrayList<String>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they are not stable across calls to setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows are reused, and only their text is reset.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.core_item_group_single, parent, false);
		}
		((TextView) row.findViewById(R.id.core_group_single_text)).setText(getItem(position));
		return row;
	}
}
