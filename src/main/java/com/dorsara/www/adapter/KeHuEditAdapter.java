package com.dorsara.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dorsara.www.R;
import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户编辑界面的子账号行（item_kehuedit）：单选按钮 ismanage 显示子账号的名字，tag 为子账号 id。
 * 是否选中由调用者决定（它先挂好监听再选中当前的交易代表 managerid）。
 */
public class KeHuEditAdapter extends BaseAdapter {
	private final Context context;
	private final WieghtUtils wu;
	private final String managerid;
	private JSONArray list = new JSONArray();

	public KeHuEditAdapter(Context context, String managerid) {
		this.context = context;
		this.managerid = managerid;
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	/** 子账号列表（{id, username, realname, mobile}）；null 时清空 */
	public void setList(JSONArray list) {
		this.list = list == null ? new JSONArray() : list;
	}

	/**
	 * 把子账号填进已加载的 item_kehuedit 行：ismanage 的文字为真实姓名（没有时为用户名），tag 为 id。
	 */
	public void setView(int position, View row, JSONObject subAccount)
			throws JSONException, UnsupportedEncodingException {
		RadioButton rb = (RadioButton) row.findViewById(R.id.ismanage);
		rb.setTag(subAccount.getString("id"));
		String name = subAccount.isNull("realname") ? "" : wu.decode2String(subAccount.getString("realname"));
		if (name.trim().length() == 0 && !subAccount.isNull("username")) {
			name = wu.decode2String(subAccount.getString("username"));
		}
		rb.setText(name);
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
			row = LayoutInflater.from(context).inflate(R.layout.item_kehuedit, parent, false);
		}
		JSONObject json = getItem(position);
		if (json != null) {
			try {
				setView(position, row, json);
				RadioButton rb = (RadioButton) row.findViewById(R.id.ismanage);
				rb.setChecked(json.getString("id").equals(managerid));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return row;
	}
}
