/*
 * Form for one delivery location. onCreateView binds the fields and calls initValue, which in
 * update mode fills them from the passed JSON and keeps its ID. A save click checks that city and
 * address are not blank, then addWare sends them with wareId, so the server gets -1 for a new
 * entry or the existing ID for an edit. onTaskComplete shows the server's message, or a default
 * success text, and calls showList.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改交货地（城市、详细地址、是否默认）。带参数 {json, flag "update"} 时修改那个交货地。
 * 保存后回到交货地列表。
 */
public class AddJiaoHuoDiFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, View.OnClickListener {
	/**
	 * Token that lets onTaskComplete recognise the save reply.
	 */
	private static final String TOKEN_ADDWARE = "addware";
	public static final String FLAG_UPDATE = "update";
	private EditText et_city, et_address;
	private CheckBox cb_default;
	private Button btn_save;
	/** "-1" 为新增 */
	private String wareId = "-1";
	/**
	 * Set by initValue; showList uses it to decide whether to pop the back stack.
	 */
	private boolean isUpdate = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied; that is what
		// the lint suppression covers.
		View view = inflater.inflate(R.layout.fragment_addjiaohuodi, null);
		et_city = (EditText) view.findViewById(R.id.jiaohuodi_city);
		et_address = (EditText) view.findViewById(R.id.jiaohuodi_address);
		cb_default = (CheckBox) view.findViewById(R.id.jiaohuodi_default);
		btn_save = (Button) view.findViewById(R.id.jiaohuodi_save);
		btn_save.setOnClickListener(this);
		// Must run after the views are bound, since it writes into them.
		initValue();
		return view;
	}

	/** 修改时填入原来的交货地（服务器的文字是Base64） */
	private void initValue() {
		Bundle bundle = getArguments();
		// All three conditions are needed for update mode; otherwise the form stays empty and
		// wareId stays -1.
		if (bundle == null || !FLAG_UPDATE.equals(bundle.getString("flag"))
				|| bundle.getString("json") == null) {
			return;
		}
		isUpdate = true;
		try {
			JSONObject json = new JSONObject(bundle.getString("json"));
			// A missing ID throws here, so no field is filled and wareId keeps -1.
			wareId = json.getString("ID");
			et_city.setText(wu.decode2String(json.optString("City")));
			et_address.setText(wu.decode2String(json.optString("Address")));
			// A numeric 1 matches as well, because optString turns it into the string "1".
			cb_default.setChecked("1".equals(json.optString("isDefault")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jiaohuodi_save) {
			// Trimmed, so input made only of spaces counts as empty and brings up the prompt.
			String city = et_city.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			if (city.length() == 0) {
				wu.showMsg_By_String("请填写交货城市");
				// Only the first empty field is reported and focused; the second is checked on the
				// next tap.
				cu.getFocus(et_city);
			} else if (address.length() == 0) {
				wu.showMsg_By_String("请填写详细地址");
				cu.getFocus(et_address);
			} else {
				addWare(city, address);
			}
		}
	}

	/** 保存交货地：ID "-1" 新增，否则修改 */
	private void addWare(String city, String address) {
		// params is shared by every request of this fragment, so it is cleared first to drop keys
		// left from an earlier call.
		params.clear();
		params.put("mod", "orderbuy");
		params.put("action", "ZgdzwzAddWare");
		params.put("ID", wareId);
		params.put("City", city);
		params.put("Address", address);
		// The checkbox is read at save time and sent as "1" or "0".
		params.put("isDefault", cb_default.isChecked() ? "1" : "0");
		httpRequestHelper.sendHTData2Server(this, TOKEN_ADDWARE, params, true);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		try {
			if (result != null) {
				// A reply without Success throws JSONException, which is only logged below, so
				// nothing is shown.
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_ADDWARE)) {
						// An absent or null Message falls back to the generic success string.
						String msg = result.isNull("Message") ? "" : wu.decode2String(result
								.getString("Message"));
						wu.showMsg_By_String(msg.length() == 0 ? getResources().getString(
								R.string.savechenggong) : msg);
						showList();
					}
				} else {
					// On failure the server's Message is decoded and shown; a missing Message
					// throws and is only logged.
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
				}
			} else {
				wu.showMsg_By_String(getResources().getString(
						R.string.jiekouwenti));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back to the list tab. Editing was pushed over the list on the back stack, so popping shows
	 * the list again (it reloads); adding sits on tab 1, and checking tab 0 makes
	 * JiaoHuoDiZhiActivity put the list in its place.
	 */
	private void showList() {
		// Looked up on the host activity; a host without this tab group yields null, and only the
		// pop happens.
		RadioGroup group = (RadioGroup) getActivity().findViewById(R.id.cangku_tab_top_menu);
		if (isUpdate) {
			getFragmentManager().popBackStack();
		}
		if (group != null) {
			((RadioButton) group.getChildAt(0)).setChecked(true);
		}
	}
}
