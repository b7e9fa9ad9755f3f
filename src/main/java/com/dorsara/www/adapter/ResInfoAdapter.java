package com.dorsara.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交货仓库列表：每行一个仓库（城市、地址，默认的带“默认”标记），item 为仓库的 JSON
 * （ID, City, Address, isDefault）。
 */
public class ResInfoAdapter extends BaseAdapter {
	/** 我的交货地的行布局 */
	public static final int LAYOUT_WODEJIAOHUODI = 1;

	private final Context context;
	private final WieghtUtils wu;
	private JSONArray list = new JSONArray();
	private int layoutId = R.layout.core_item_wodejiaohuodi;

	private ResInfoAdapter(Context context) {
		this.context = context;
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	public static ResInfoAdapter newInstance(Context context) {
		return new ResInfoAdapter(context);
	}

	/** 行布局，如 LAYOUT_WODEJIAOHUODI */
	public void setLayout(int layout) {
		if (layout == LAYOUT_WODEJIAOHUODI) {
			layoutId = R.layout.core_item_wodejiaohuodi;
		}
	}

	/** null 时清空 */
	public void setList(JSONArray list) {
		this.list = list == null ? new JSONArray() : list;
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
		JSONObject json = getItem(position);
		TextView tv_city = (TextView) row.findViewById(R.id.core_ware_city);
		TextView tv_address = (TextView) row.findViewById(R.id.core_ware_address);
		TextView tv_default = (TextView) row.findViewById(R.id.core_ware_default);
		if (json == null) {
			tv_city.setText("");
			tv_address.setText("");
			tv_default.setVisibility(View.GONE);
			return row;
		}
		tv_city.setText(decode(json, "City"));
		tv_address.setText(decode(json, "Address"));
		tv_default.setVisibility(json.optInt("isDefault", 0) == 1 ? View.VISIBLE : View.GONE);
		return row;
	}

	private String decode(JSONObject json, String key) {
		if (json.isNull(key)) {
			return "";
		}
		try {
			return wu.decode2String(json.optString(key));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
