/*
 * Base adapter whose rows are the objects of one JSONArray. setList, setData or setResults replace
 * the whole array and redraw, and getView reuses or inflates a row from the current layout and
 * hands it, with its object, to the subclass's bindView. The helpers str and decode turn missing
 * or JSON-null keys into empty text, so bindView can fill text views without null checks.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsara.www.tools.WieghtUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行是 JSON 对象的列表 adapter（下拉选择框和各个列表）：子类给出行布局，在 bindView 中填写一行。
 */
public abstract class SpinerPopBaseAdpater extends BaseAdapter {
	private final Context context;
	protected final WieghtUtils wu;
	/**
	 * Never null: it starts empty and setList swaps null for a new empty array, so getCount needs
	 * no check.
	 */
	private JSONArray list = new JSONArray();
	private int layoutId;

	public SpinerPopBaseAdpater(Context context, int layoutId) {
		this.context = context;
		this.wu = WieghtUtils.getInstanceWieght(context);
		this.layoutId = layoutId;
	}

	/** 行的数据；null 时清空 */
	public void setList(JSONArray list) {
		this.list = list == null ? new JSONArray() : list;
		notifyDataSetChanged();
	}

	/** 同 setList */
	public void setData(JSONArray data) {
		setList(data);
	}

	/** 服务器结果中的 Results 为行（没有或为 null 时清空） */
	public void setResults(JSONObject result) throws JSONException {
		// Throws JSONException when Results holds something other than an array.
		setList(result.isNull("Results") ? null : result.getJSONArray("Results"));
	}

	/** 行布局的名字，如 "spiner_item_layout"（没有这个布局时不变） */
	public void setLayout(String layoutName) {
		// getIdentifier returns 0 for an unknown name, which is why id 0 leaves the current layout
		// in place.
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
		// optJSONObject gives null for an out-of-range index or an element that is not an object,
		// and that null is what bindView then receives.
		return list.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setList replaces the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated against parent without attaching it, so the row gets the list's layout
			// params; a recycled convertView keeps the layout it was first inflated with, even
			// after setLayout.
			row = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		bindView(row, getItem(position));
		return row;
	}

	/** 把 item 填进行 row */
	protected abstract void bindView(View row, JSONObject item);

	protected static void setText(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** 键的文字，没有或为 JSON null 时为 "" */
	protected static String str(JSONObject json, String key) {
		// isNull is true both for an absent key and for JSON null; otherwise optString turns
		// numbers into text too, e.g. 12 becomes "12".
		return json.isNull(key) ? "" : json.optString(key);
	}

	/** 键的 Base64 文字解码后的文字，没有或为 JSON null 时为 "" */
	protected String decode(JSONObject json, String key) {
		return wu.decode(str(json, key));
	}
}
