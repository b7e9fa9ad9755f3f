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
 * 保存的定期采购列表：每行一个（名称 DDName、日期 Date），item 为其 JSON（含 id）。
 */
public class DingQiCaiGouListAdapter extends BaseAdapter {
	private final Context context;
	private final WieghtUtils wu;
	private JSONArray data = new JSONArray();

	public DingQiCaiGouListAdapter(Context context) {
		this.context = context;
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	/** null 时清空 */
	public void setData(JSONArray data) {
		this.data = data == null ? new JSONArray() : data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.core_item_dingqicaigou, parent, false);
		}
		JSONObject json = getItem(position);
		TextView tv_name = (TextView) row.findViewById(R.id.core_dingqi_name);
		TextView tv_date = (TextView) row.findViewById(R.id.core_dingqi_date);
		if (json == null) {
			tv_name.setText("");
			tv_date.setText("");
		} else {
			tv_name.setText(decode(str(json, "DDName")));
			tv_date.setText(str(json, "Date"));
		}
		return row;
	}

	private String decode(String text) {
		try {
			return wu.decode2String(text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 键的文字，没有或为 JSON null 时为 "" */
	private static String str(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}
}
