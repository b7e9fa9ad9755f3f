/*
 * Binds a member name and password to a mobile number, reusing the login layout with two sections
 * hidden and the button relabelled. The user first asks for a verification code: getCode sends it
 * with TOKEN_CODE, and only a successful reply starts the countdown on the code button. The bind
 * button then sends the member name, hashed password, phone and code with TOKEN_BANDING.
 * onTaskComplete tells the two replies apart by token and closes the screen once binding succeeds.
 */
package com.dorsara.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.tools.TimerUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BangDingActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>, View.OnClickListener {

	private TextView tv_username, tv_psw, tv_yzm, tv_phone, tv_login,
			tv_titleaname;
	/**
	 * Tokens returned with each reply so onTaskComplete can tell the code request from the bind
	 * request.
	 */
	private static final String TOKEN_CODE = "getcode";
	private static final String TOKEN_BANDING = "banding";
	private Button btn_code;
	private LinearLayout login_ll, login_l2;
	private TimerUtils tu;
	/**
	 * Sent in place of the phone and code when the phone field is null.
	 */
	private static final String IS_NULL = "null";
	public static final String KEY_AC_FLAG = "ac_flag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so BaseActivity can find the back button in this layout.
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		tv_titleaname = (TextView) findViewById(R.id.titleaname);
		tv_titleaname.setText(wu.getStringID("bangding"));
		login_l2 = (LinearLayout) findViewById(R.id.login_l2);
		login_ll = (LinearLayout) findViewById(R.id.login_ll);
		login_ll.setVisibility(View.GONE);
		login_l2.setVisibility(View.GONE);

		tv_username = (EditText) findViewById(R.id.username);
		tv_psw = (EditText) findViewById(R.id.psw);
		tv_yzm = (EditText) findViewById(R.id.login_yzm);
		tv_phone = (EditText) findViewById(R.id.phone);
		btn_code = (Button) findViewById(R.id.code);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setText("立即绑定");
		tv_login.setOnClickListener(this);
		btn_code.setOnClickListener(this);

		// The timer is bound to the code button and is started only after the server confirms the
		// code was sent.
		tu = new TimerUtils(btn_code);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		// A null result means the request produced no reply, so a network message is shown.
		if (result == null) {
			wu.showMsg_By_String("网络出问题");
		} else {
			try {
				// Success is read as an int here, so a non-numeric value throws JSONException,
				// which is caught and printed.
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_CODE)) {
						wu.showMsg_By_ID("yzetips");
						tu.start();
					} else if (token.equals(TOKEN_BANDING)) {
						wu.showMsg_By_String("绑定成功,请登录");
						BangDingActivity.this.finish();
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (tv_login.getId() == id) {
			doBanding();
		} else if (id == btn_code.getId()) {
			getCode();
		}
	}

	private void getCode() {
		String phone = tv_phone.getText().toString();
		// Only an empty number is rejected; any other text is sent as typed, with no format check.
		if (phone.length() < 1) {
			wu.showMsg_By_ID("phoneinfotips");
		} else {
			getCodeWithOutGuid(TOKEN_CODE, tv_phone.getText().toString());
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void doBanding() {
		params.clear();
		params.put("action", "ZgdzwzBindUserAndMobile");
		params.put("mod", "systemapp");
		// The password is MD5-hashed; the member name and phone go out as typed.
		params.put("PassWord", EncryptionUtil.md5(tv_psw.getText().toString()));
		params.put("MemberName", tv_username.getText().toString());
		params.put("MobileNumber", tv_phone == null ? IS_NULL : tv_phone.getText().toString());
		params.put("MobileCheckCode", tv_phone == null ? IS_NULL : tv_yzm.getText().toString());
		httpRequestHelper.sendHTData2Server(this, TOKEN_BANDING, params, false);
	}
}
