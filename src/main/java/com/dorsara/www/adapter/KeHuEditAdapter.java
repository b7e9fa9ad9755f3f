/*
 * A helper that fills the RadioButton of an already inflated item_kehuedit row with a
 * sub-account's display name, and stores the sub-account id in its tag. It never touches the
 * checked state.
 */
package com.dorsara.www.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.dorsara.www.R;
import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户编辑界面的子账号行（item_kehuedit）：单选按钮 ismanage 显示子账号的名字，tag 为子账号 id。
 * 是否选中由调用者决定（它先挂好监听再选中当前的交易代表 managerid）。
 */
public class KeHuEditAdapter {
	private final WieghtUtils wu;

	/** managerid 由调用者自己选中，这里不用 */
	public KeHuEditAdapter(Context context, String managerid) {
		// Only the WieghtUtils instance is kept, for decoding names in setView.
		this.wu = WieghtUtils.getInstanceWieght(context);
	}

	/**
	 * 把子账号 {id, username, realname, mobile} 填进已加载的 item_kehuedit 行：ismanage 的文字为
	 * 真实姓名（没有时为用户名），tag 为 id。
	 */
	public void setView(int position, View row, JSONObject subAccount)
			throws JSONException, UnsupportedEncodingException {
		RadioButton rb = (RadioButton) row.findViewById(R.id.ismanage);
		rb.setTag(subAccount.getString("id"));
		// A null realname becomes empty. If the name is then blank and username is present, the
		// decoded username is used instead. For example, realname " " with a username shows the
		// username, while both null gives an empty label.
		String name = subAccount.isNull("realname") ? "" : wu.decode2String(subAccount.getString("realname"));
		if (name.trim().length() == 0 && !subAccount.isNull("username")) {
			name = wu.decode2String(subAccount.getString("username"));
		}
		rb.setText(name);
	}
}
