/*
 * Shows the saved user's mobile number and asks the server for a code each time the button is
 * clicked. The reply comes back through onTaskComplete. On success it shows the returned Result
 * and runs a 20-second TimerUtils countdown bound to the button; otherwise it shows a decoded
 * error message. The countdown is stopped in onDestroy.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.TimerUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebCodeActivity extends BaseActivity implements
		AsyncTaskCompleteListener<JSONObject>, View.OnClickListener {
	private BaseFramgent fragment;
	private TextView login_mobile, login_mobile_code;
	private Button btn_getCode;
	private TimerUtils tu;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_get_web_code);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText(wu.getStringID("getcodeyanzhenma"));
		login_mobile = (TextView) findViewById(R.id.login_phone);
		login_mobile_code = (TextView) findViewById(R.id.yanzhema);
		// pso is null when no user info is saved, and then the phone field keeps its layout text.
		PermanentSavedObject pso = (PermanentSavedObject) spu
				.getInfo("info_user");
		if (pso != null) {
			User user = pso.getUser();
			login_mobile.setText(user.getMobileNumber());
		}
		btn_getCode = (Button) findViewById(R.id.get_code_button);

		// The timer is given the button so that its countdown acts on that button.
		tu = new TimerUtils(btn_getCode);
		btn_getCode.setOnClickListener(this);
	}

	/**
	 * Same effect as a button click: both paths end in getCode.
	 */
	public void doGetCode(View v) {
		getCode();
	}

	/** 获取验证码 */
	private void getCode() {
		// params is a map shared with the base class, so it is cleared first to keep keys from an
		// earlier request from being sent again.
		params.clear();
		params.put("mod", "systemapp");
		params.put("action", "ZgdzwzWebLoginCheckCode");
		// Passing this as the listener routes the server reply to onTaskComplete.
		httpRequestHelper.sendHTData2Server(this, "", params, true);

	}

	@Override
	public void onTaskComplete(JSONObject json, String Token) {
		if (json != null) {

			try {
				// Success is compared as text, so only "1" counts as success. A missing key throws
				// JSONException, which is caught below and shows nothing.
				String success = json.getString("Success");
				if ("1".equals(success)) {
					login_mobile_code.setText(json.getString("Result"));
					tu.setSec(20);
					tu.start();
				} else {
					String message = null;
					try {
						// Message is Base64 text; its bytes are read as GB2312. If that charset is
						// unsupported, the unknow_error field is decoded instead. If that also
						// fails, message stays null when passed to showMsg_By_String.
						message = new String(Base64.decode(
								json.getString("Message"), Base64.DEFAULT),
								"GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						try {
							message = wu.decode2String(json
									.getString("unknow_error"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					wu.showMsg_By_String(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stopping the timer keeps the countdown from running after the screen is destroyed.
	 */
	@Override
	public void onDestroy(){
		    super.onDestroy();
		    if(tu!=null){
		    	tu.stop();
		    }
		    
	}

	@Override
	public void onClick(View v) {
		getCode();
	}

}
