package com.dorsara.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉选择框的 adapter：行是 JSON 对象，行布局按名字设定（setLayout），子类填写一行。
 */
public abstract class SpinerPopBaseAdpater extends BaseAdapter {
	protected final Context context;
	protected JSONArray list = new JSONArray();
	protected int layoutId = 0;

	public SpinerPopBaseAdpater(Context context) {
		this.context = context;
	}

	/** 行的数据；null 时清空 */
	public void setList(JSONArray list) {
		this.list = list == null ? new JSONArray() : list;
		notifyDataSetChanged();
	}

	/** 行布局的名字，如 "spiner_item_layout"（没有这个布局时不变） */
	public void setLayout(String layoutName) {
		int id = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		if (id != 0) {
			layoutId = id;
		}
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		bindView(row, getItem(position));
		return row;
	}

	/** 把 item 填进行 row */
	protected abstract void bindView(View row, JSONObject item);
}
