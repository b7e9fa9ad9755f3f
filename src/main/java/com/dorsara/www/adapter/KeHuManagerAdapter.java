/*
 * Builds customer rows through the static newInstance. Each row shows the decoded company name, a
 * contact line joining the decoded contact name and the raw phone, and the trade representative.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 专区客户列表：每行一个客户（公司、联系人、电话、交易代表），item 为客户的 JSON
 * （id, ComName, ContactMember, Phone, managerid, managerName）。
 */
public class KeHuManagerAdapter extends SpinerPopBaseAdpater {

	private KeHuManagerAdapter(Context context) {
		super(context, R.layout.core_item_kehumanager);
	}

	public static KeHuManagerAdapter newInstance(Context context) {
		return new KeHuManagerAdapter(context);
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		setText(row, R.id.core_kehu_comname, decode(item, "ComName"));
		setText(row, R.id.core_kehu_contact, "联系人：" + decode(item, "ContactMember") + "    电话："
				+ str(item, "Phone"));
		String manager = str(item, "managerName");
		// An empty managerName shows 无 without calling decode; any other value is passed to
		// wu.decode.
		setText(row, R.id.core_kehu_manager, "交易代表：" + (manager.length() == 0 ? "无" : wu.decode(manager)));
	}
}
