/*
 * Binds one delivery warehouse per row: city and address go through the shared decode, and the
 * default marker shows only when isDefault reads as 1. Instances come only from newInstance, and
 * the row layout is fixed at construction.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 交货仓库列表：每行一个仓库（城市、地址，默认的带“默认”标记），item 为仓库的 JSON
 * （ID, City, Address, isDefault）。
 */
public class ResInfoAdapter extends SpinerPopBaseAdpater {
	/** 我的交货地的行布局 */
	public static final int LAYOUT_WODEJIAOHUODI = 1;

	/**
	 * Private, so newInstance is the only way to create one.
	 */
	private ResInfoAdapter(Context context) {
		super(context, R.layout.core_item_wodejiaohuodi);
	}

	public static ResInfoAdapter newInstance(Context context) {
		return new ResInfoAdapter(context);
	}

	/** 行布局，如 LAYOUT_WODEJIAOHUODI（只有这一种，也是默认的） */
	public void setLayout(int layout) {
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		setText(row, R.id.core_ware_city, decode(item, "City"));
		setText(row, R.id.core_ware_address, decode(item, "Address"));
		// A missing isDefault counts as 0, so the marker is hidden with GONE and takes no space in
		// the row.
		row.findViewById(R.id.core_ware_default).setVisibility(
				item.optInt("isDefault", 0) == 1 ? View.VISIBLE : View.GONE);
	}
}
