package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 单列的下拉选择：每行显示 {"ID": 代码, "value": 名称} 中的名称。
 */
public class SpinerPopSingleAdpater extends SpinerPopBaseAdpater {

	public SpinerPopSingleAdpater(Context context) {
		super(context);
		layoutId = R.layout.spiner_item_layout;
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		TextView tv = (TextView) row.findViewById(R.id.core_spiner_text);
		if (tv == null && row instanceof TextView) {
			tv = (TextView) row;
		}
		if (tv != null) {
			tv.setText(item == null ? "" : item.optString("value"));
		}
	}
}
