/*
 * Binds each saved periodic purchase to a core_item_dingqicaigou row. DDName goes through decode,
 * while Date is shown through str as stored.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 保存的定期采购列表：每行一个（名称 DDName、日期 Date），item 为其 JSON（含 id）。
 */
public class DingQiCaiGouListAdapter extends SpinerPopBaseAdpater {

	public DingQiCaiGouListAdapter(Context context) {
		super(context, R.layout.core_item_dingqicaigou);
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		setText(row, R.id.core_dingqi_name, decode(item, "DDName"));
		setText(row, R.id.core_dingqi_date, str(item, "Date"));
	}
}
