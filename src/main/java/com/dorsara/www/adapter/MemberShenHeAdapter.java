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
 * 会员审核列表：每行一个申请者（公司 Name、联系人 LinkMan、电话 Tel），item 为其 JSON。
 * type：1 待审核、2 已审核、3 已取消。
 */
public class MemberShenHeAdapter extends BaseAdapter {
	private final Context context;
	private final WieghtUtils wu;
	private final int type;
	private JSONArray data = new JSONArray();

	public MemberShenHeAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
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
			row = LayoutInflater.from(context).inflate(R.layout.core_item_membershenhe, parent, false);
		}
		JSONObject json = getItem(position);
		TextView tv_name = (TextView) row.findViewById(R.id.core_shenhe_name);
		TextView tv_linkman = (TextView) row.findViewById(R.id.core_shenhe_linkman);
		TextView tv_tel = (TextView) row.findViewById(R.id.core_shenhe_tel);
		TextView tv_status = (TextView) row.findViewById(R.id.core_shenhe_status);
		if (json == null) {
			tv_name.setText("");
			tv_linkman.setText("");
			tv_tel.setText("");
		} else {
			tv_name.setText(decode(str(json, "Name")));
			tv_linkman.setText(decode(str(json, "LinkMan")));
			tv_tel.setText(str(json, "Tel"));
		}
		tv_status.setText(statusText());
		return row;
	}

	private String statusText() {
		switch (type) {
		case 1:
			return "待审核";
		case 2:
			return "已审核";
		case 3:
			return "已取消";
		default:
			return "";
		}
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
