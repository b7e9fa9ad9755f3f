/*
 * Creates or edits a sub-account. The launching extras pick the mode: FLAG_MAIN with "tag_add",
 * FLAG_MAIN with "tag_update" (fields filled from "tag_json"), or FLAG_NOTMAIN (the record is
 * fetched by UID). A submit click validates the fields and opens a trade-password dialog. The
 * dialog's callback sends an UpdateAccount request, and onTaskComplete sorts each reply by the
 * token it was sent with. The bundle is read again at every step, so the extras must carry FLAG,
 * plus "tag" in FLAG_MAIN mode, or a NullPointerException follows.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.DialogCallBack;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.view.AlertDialog_PSW;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZiZhangHaoActivity extends BaseActivity implements
		AsyncTaskCompleteListener<JSONObject>, View.OnClickListener, DialogCallBack {

	/**
	 * Tokens sent with each request and handed back to onTaskComplete, so one listener can tell
	 * which reply arrived.
	 */
	private static final String GETDATA = "getdata";
	private static final String UPDATEDATA = "updatedata";
	private static final String ADDDATA = "adddata";
	/**
	 * Operator value the server receives: "1" when creating an account, "2" when editing an
	 * existing one.
	 */
	private static final String OPERATORADD = "1";
	private static final String OPERATORUPDATE = "2";

	/**
	 * Extra keys and values the caller sets: FLAG names the launching screen, and UID names the
	 * account to load in FLAG_NOTMAIN mode.
	 */
	public static final String FLAG = "flag";
	public static final String FLAG_MAIN = "mainflag";
	public static final String FLAG_NOTMAIN = "notmainflag";
	public static final String UID = "uid";

	private Intent intent;
	private Bundle bundle;
	private EditText username, name, phone, pwd;
	private TextView btn_submit;
	private AlertDialog_PSW alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before super.onCreate, because BaseActivity.onCreate looks
		// up the back button with findViewById; otherwise btn_back stays null and onResume throws.
		setContentView(R.layout.activity_addzizhanghao);
		super.onCreate(savedInstanceState);
		intent = new Intent();

		try {
			initview();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void initview() throws UnsupportedEncodingException {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.zizhanghaoadd));
		bundle = this.getIntent().getExtras();

		username = (EditText) findViewById(R.id.zusername);
		name = (EditText) findViewById(R.id.zname);
		phone = (EditText) findViewById(R.id.zphone);
		pwd = (EditText) findViewById(R.id.zpwd);
		btn_submit = (TextView) findViewById(R.id.zsubmit);
		btn_submit.setOnClickListener(this);
		// The dialog reports the entered trade password back through callback(map, v) in this
		// class.
		alert = new AlertDialog_PSW(AddZiZhangHaoActivity.this);
		alert.setCallBack(this);

		// Runs last because setvalue writes into the views found above and reads the bundle.
		setvalue();
	}

	/**
	 * Any other FLAG value leaves every field blank and the button text unchanged.
	 */
	private void setvalue() {
		String flag = bundle.getString(FLAG);
		if (flag.equals(FLAG_MAIN)) {// 主页面
			if (bundle.getString("tag").equals("tag_update")) {
				btn_submit.setText(getResources().getString(R.string.updateok));
				pwd.setHint(R.string.zizhanghaohint);
				try {
					// username and realname go through wu.decode2String, while mobile is shown as
					// received; a parse failure only prints the stack trace and leaves the fields
					// empty.
					JSONObject json = new JSONObject(bundle.getString("tag_json"));
					username.setText(wu.decode2String(json.getString("username")));
					name.setText(wu.decode2String(json.getString("realname")));
					phone.setText(json.getString("mobile"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (bundle.getString("tag").equals("tag_add")) {
				pwd.setHint(R.string.no);
			}
		} else if (flag.equals(FLAG_NOTMAIN)) {// 子账户页面
			getdata(bundle.getString(UID));
			pwd.setHint(R.string.zizhanghaohint);
			btn_submit.setText(getResources().getString(R.string.updateok));

		}
	}

	/**
	 * Only the first entry of Results is shown; an empty array throws JSONException, which is
	 * caught and printed, so the form stays blank.
	 */
	private void showDATA(JSONArray arr) {
		try {
			JSONObject json = (JSONObject) arr.get(0);
			username.setText(wu.decode2String(json.getString("username")));
			name.setText(wu.decode2String(json.getString("realname")));
			phone.setText(json.getString("mobile"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * params is shared by every request of the activity, so it is cleared first to drop keys left
	 * from an earlier call.
	 */
	private void getdata(String id) {
		params.clear();
		params.put("action", "GetSubAccountList");
		params.put("mod", "Account");
		params.put("Userid", id);
		httpRequestHelper.sendHTData2Server(this, GETDATA, params, true);
	}

	/**
	 * id is "-1" for a new account. A password that is blank after trimming is sent as an empty
	 * string; otherwise the untrimmed text is MD5-hashed. The trade password is always hashed.
	 */
	private void addzizhanghao(String id, String operator, String jypwd) throws UnsupportedEncodingException {
		params.clear();
		params.put("action", "UpdateAccount");
		params.put("mod", "Account");
		params.put("id", id);
		params.put("username", username.getText().toString());
		params.put("realname", name.getText().toString());
		params.put("mobile", phone.getText().toString());
		if (pwd.getText().toString().trim().length() == 0)
			params.put("passwd", "");
		else
			params.put("passwd", EncryptionUtil.md5(pwd.getText().toString()));

		params.put("TradePassword", EncryptionUtil.md5(jypwd));
		params.put("Operator", operator);
		httpRequestHelper.sendHTData2Server(this, ADDDATA, params, true);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		// A null result, meaning no usable reply, is ignored without any message.
		if (result != null) {
			try {
				// Success is compared as the string "1", so a numeric 1 in the reply also passes
				// only through getString's conversion.
				if (result.getString("Success").equals("1")) {
					if (token.equals(ADDDATA)) {
						wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
						// After a successful save, the screen stays open in FLAG_NOTMAIN mode and
						// closes in both FLAG_MAIN modes.
						if (!bundle.getString(FLAG).equals(FLAG_NOTMAIN))
							this.finish();

					} else if (token.equals(GETDATA)) {
						JSONArray arr = result.getJSONArray("Results");
						showDATA(arr);
					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false if any check fails, and each failing check shows its own message. The
	 * empty-field checks are chained, so only the first missing field is reported. The
	 * Chinese-username and password messages can still appear alongside it.
	 */
	private boolean filterNull() {
		Boolean b = true;
		// matches() needs the whole username to lie in U+4E00–U+9FA5, so "ab中" passes and only an
		// all-CJK name is rejected.
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");
		Matcher m = pattern.matcher(username.getText().toString());
		if (m.matches()) {
			b = false;
			wu.showMsg_By_String("用户名不能为中文");
		}

		if (username.getText().toString().trim().length() == 0) {
			b = false;
			wu.showMsg_By_String("用户名没有填写");
		} else if (name.getText().toString().trim().length() == 0) {
			b = false;
			wu.showMsg_By_String("真实姓名没有填写");
		} else if (phone.getText().toString().trim().length() == 0) {
			b = false;
			wu.showMsg_By_String("手机号码没有填写");
		}

		// A login password is required only when adding from the main screen; in edit modes an
		// empty password is allowed.
		if (!bundle.getString(FLAG).equals(FLAG_NOTMAIN)) {
			if (bundle.getString("tag").equals("tag_add") && pwd.getText().toString().trim().length() == 0) {
				b = false;
				wu.showMsg_By_String("登录密码没有填写");
			}
		}

		return b;
	}

	@Override
	public void onClick(View v) {
		// The dialog opens only after validation passes; the request itself waits for the dialog's
		// callback.
		if (filterNull()) {
			alert.showDialog();
			alert.setTitle("输入交易密码");
		}
	}

	@Override
	public void callback(Map<String, Object> map, View v) {

		try {
			// map "psd" holds the typed trade password. FLAG_NOTMAIN edits the UID account.
			// FLAG_MAIN with "tag_add" creates with id "-1". FLAG_MAIN with "tag_update" edits the
			// id read from tag_json.
			if (bundle.getString(FLAG).equals(FLAG_NOTMAIN)) {
				String id = bundle.getString(UID);
				addzizhanghao(id, OPERATORUPDATE, map.get("psd").toString());
			} else {
				if (bundle.getString("tag").equals("tag_add")) {
					addzizhanghao("-1", OPERATORADD, map.get("psd").toString());
				} else if (bundle.getString("tag").equals("tag_update")) {
					String id = new JSONObject(bundle.getString("tag_json")).getString("id");
					addzizhanghao(id, OPERATORUPDATE, map.get("psd").toString());
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
