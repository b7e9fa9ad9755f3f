/*
 * Binds each warehouse JSON to a two-field row, passing City and Address through the base
 * adapter's decode. ID travels with the item but is not displayed.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 交货仓库的选择列表：每行显示仓库的城市和地址，item 为仓库的 JSON（ID, City, Address）。
 */
public class GroupMultiAdapter extends SpinerPopBaseAdpater {

	public GroupMultiAdapter(Context context) {
		super(context, R.layout.core_item_group_multi);
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		setText(row, R.id.core_group_multi_city, decode(item, "City"));
		setText(row, R.id.core_group_multi_address, decode(item, "Address"));
	}
}
