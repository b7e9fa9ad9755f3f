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
 * 专区客户列表：每行一个客户（公司、联系人、电话、交易代表），item 为客户的 JSON
 * （id, ComName, ContactMember, Phone, managerid, managerName）。
 */
public class KeHuManagerAdapter extends BaseAdapter {
	private final Context context;
	private final WieghtUtils wu;
	private JSONArray list = new JSONArray();

	private KeHuManagerAdapter(Context context) {
		this.context = context;
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	public static KeHuManagerAdapter newInstance(Context context) {
		return new KeHuManagerAdapter(context);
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
			row = LayoutInflater.from(context).inflate(R.layout.core_item_kehumanager, parent, false);
		}
		JSONObject json = getItem(position);
		TextView tv_comname = (TextView) row.findViewById(R.id.core_kehu_comname);
		TextView tv_contact = (TextView) row.findViewById(R.id.core_kehu_contact);
		TextView tv_manager = (TextView) row.findViewById(R.id.core_kehu_manager);
		if (json == null) {
			tv_comname.setText("");
			tv_contact.setText("");
			tv_manager.setText("");
			return row;
		}
		tv_comname.setText(decode(str(json, "ComName")));
		tv_contact.setText("联系人：" + decode(str(json, "ContactMember")) + "    电话："
				+ str(json, "Phone"));
		String manager = str(json, "managerName");
		tv_manager.setText("交易代表：" + (manager.length() == 0 ? "无" : decode(manager)));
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
