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
 * 交货仓库的选择列表：每行显示仓库的城市和地址，item 为仓库的 JSON（ID, City, Address）。
 */
public class GroupMultiAdapter extends BaseAdapter {
	private final Context context;
	private final WieghtUtils wu;
	private JSONArray list = new JSONArray();

	public GroupMultiAdapter(Context context) {
		this.context = context;
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	/** null 时清空 */
	public void setList(JSONArray list) {
		this.list = list == null ? new JSONArray() : list;
		notifyDataSetChanged();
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
			row = LayoutInflater.from(context).inflate(R.layout.core_item_group_multi, parent, false);
		}
		JSONObject json = getItem(position);
		TextView tv_city = (TextView) row.findViewById(R.id.core_group_multi_city);
		TextView tv_address = (TextView) row.findViewById(R.id.core_group_multi_address);
		tv_city.setText(decode(json, "City"));
		tv_address.setText(decode(json, "Address"));
		return row;
	}

	private String decode(JSONObject json, String key) {
		if (json == null) {
			return "";
		}
		try {
			return json.isNull(key) ? "" : wu.decode2String(json.optString(key));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
