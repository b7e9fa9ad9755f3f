/*
 * Single-column spinner rows that show each item's value text as sent, without the shared decode.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 单列的下拉选择：每行显示 {"ID": 代码, "value": 名称} 中的名称。
 */
public class SpinerPopSingleAdpater extends SpinerPopBaseAdpater {

	public SpinerPopSingleAdpater(Context context) {
		super(context, R.layout.spiner_item_layout);
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		// optString gives an empty label when the item has no value key.
		setText(row, R.id.core_spiner_text, item.optString("value"));
	}
}
