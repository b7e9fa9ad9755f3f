/*
 * Fills each row of the member review list from one applicant's JSON. Name and LinkMan go through
 * the shared decode, and Tel is shown as sent. Every row shows the same status text, which the
 * constructor fixes once from type.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;

import com.dorsara.www.R;

import org.json.JSONObject;

/**
 * 会员审核列表：每行一个申请者（公司 Name、联系人 LinkMan、电话 Tel），item 为其 JSON。
 * type：1 待审核、2 已审核、3 已取消。
 */
public class MemberShenHeAdapter extends SpinerPopBaseAdpater {
	/**
	 * Chosen once per adapter, so one adapter instance serves a single review tab.
	 */
	private final String status;

	public MemberShenHeAdapter(Context context, int type) {
		super(context, R.layout.core_item_membershenhe);
		// Any type other than 1, 2 or 3 leaves the status label empty on every row.
		switch (type) {
		case 1:
			status = "待审核";
			break;
		case 2:
			status = "已审核";
			break;
		case 3:
			status = "已取消";
			break;
		default:
			status = "";
		}
	}

	@Override
	protected void bindView(View row, JSONObject item) {
		setText(row, R.id.core_shenhe_name, decode(item, "Name"));
		setText(row, R.id.core_shenhe_linkman, decode(item, "LinkMan"));
		setText(row, R.id.core_shenhe_tel, str(item, "Tel"));
		setText(row, R.id.core_shenhe_status, status);
	}
}
