/*
 * Logs a user in with a name and an MD5-hashed password, and links to the registration and
 * phone-binding screens. A successful login answer is stored as a PermanentSavedObject under
 * info_user with non-zone defaults. A second request with token ishshj then fetches the zone
 * flags, and only when it returns Success 1 are the flags saved and the screen closed. Any failure
 * of that second request clears the stored login.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.HandInfo;
import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.EncryptionUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面，与绑定界面共用login_layout，手机号和验证码两行隐藏
 */
public class LoginActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>, View.OnClickListener {

	/**
	 * The tokens let the single onTaskComplete tell which of the two requests has answered.
	 */
	private static final String TOKEN_LOGIN = "login";
	private static final String TOKEN_ISHSHJ = "ishshj";
	/**
	 * The same key is used for saving the login and for clearing it, so both writes replace the
	 * same entry.
	 */
	private static final String KEY_USER = "info_user";

	private EditText et_username, et_psw;
	private TextView tv_login;
	private LinearLayout login_ll, login_l2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("登录");

		// 登录不需要手机号和验证码
		findViewById(R.id.phone_row).setVisibility(View.GONE);
		findViewById(R.id.yzm_row).setVisibility(View.GONE);

		et_username = (EditText) findViewById(R.id.username);
		et_psw = (EditText) findViewById(R.id.psw);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setText("登录");
		login_ll = (LinearLayout) findViewById(R.id.login_ll);
		login_l2 = (LinearLayout) findViewById(R.id.login_l2);
		login_ll.setVisibility(View.VISIBLE);
		login_l2.setVisibility(View.VISIBLE);

		tv_login.setOnClickListener(this);
		login_ll.setOnClickListener(this);
		login_l2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == tv_login.getId()) {
			doLogin();
		} else if (id == login_ll.getId()) {
			// 注册
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(RegisterActivity.KEY_FLAG, RegisterActivity.FLAG_RESGIST);
			intent.putExtras(bundle);
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
		} else if (id == login_l2.getId()) {
			// 绑定手机
			Intent intent = new Intent();
			intent.setClass(this, BangDingActivity.class);
			startActivity(intent);
		}
	}

	private void doLogin() {
		String name = et_username.getText().toString().trim();
		// The password is not trimmed, unlike the name, so leading or trailing spaces count as
		// part of it.
		String psw = et_psw.getText().toString();
		if (name.length() == 0) {
			wu.showMsg_By_String("请输入用户名");
			return;
		}
		if (psw.length() == 0) {
			wu.showMsg_By_String("请输入密码");
			return;
		}
		// params is shared, so it is cleared first to keep keys from an earlier request out of
		// this one.
		params.clear();
		params.put("mod", "systemapp");
		params.put("action", "ZgdzwzLogin");
		params.put("MemberName", name);
		params.put("PassWord", EncryptionUtil.md5(psw));
		// 登录之前没有Guid
		httpRequestHelper.sendHTData2Server(this, TOKEN_LOGIN, params, false);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		if (result == null) {
			// A null answer to the flag request means the login was already saved without its
			// flags, so it is dropped.
			if (token.equals(TOKEN_ISHSHJ)) {
				clearLogin();
			}
			wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
			return;
		}
		try {
			// getInt throws JSONException when Success is missing; that lands in the catch and
			// shows no message.
			if (result.getInt("Success") == 1) {
				if (token.equals(TOKEN_LOGIN)) {
					saveLogin(result);
				} else if (token.equals(TOKEN_ISHSHJ)) {
					// permanentSavedObject was set by saveLogin just before the flag request, so
					// this is the user saved a moment ago.
					User user = permanentSavedObject.getUser();
					user.setIsHshj(result.getString("IsHshj"));
					user.setIsHshjMember(result.getString("IsHshjMember"));
					// The object is saved again so the stored copy carries the real flags instead
					// of the defaults.
					spu.saveInfo(permanentSavedObject, KEY_USER);
					wu.showMsg_By_String("登录成功");
					LoginActivity.this.finish();
				}
			} else {
				if (token.equals(TOKEN_ISHSHJ)) {
					// 登录没有完成，不留下缺少专区标识的用户
					clearLogin();
				}
				wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存登录信息，然后查询是否专区主人/会员
	 */
	private void saveLogin(JSONObject result) throws JSONException, UnsupportedEncodingException {
		// Result and Guid are read with throwing getters before anything is saved, so a malformed
		// answer leaves no partial login behind.
		JSONObject json = result.getJSONObject("Result");
		String guid = result.getString("Guid");
		// UserName 按服务器原样保存(SafeActivity 自己解码)，ComName 解码后保存(SafeActivity 直接显示)
		User user = new User(json.optString("uid"), json.optString("UserName"), json.optString("TrueName"),
				json.optString("Mid"), wu.decode2String(json.optString("ComName")), json.optString("UserLevel"),
				json.optString("MobileNumber"), json.optString("ExpireDate"), json.optString("AdminName"),
				json.optString("AdminPhone"), json.optString("AdminMobile"), json.optString("IsMain"));
		user.setHshjMid(String.valueOf(HandInfo.getInstance().getZoneMid()));
		// 查询结果回来之前先按非专区用户保存，避免其他界面读到空标识
		user.setIsHshj(User.NOHSHJ);
		user.setIsHshjMember(User.NOHSHJMEMBER);
		permanentSavedObject = new PermanentSavedObject(user, guid);
		spu.saveInfo(permanentSavedObject, KEY_USER);
		// Passes TOKEN_ISHSHJ, which is the token onTaskComplete checks for the flag answer.
		HshjIsHshj(TOKEN_ISHSHJ);
	}

	/**
	 * Clears both the in-memory object and the stored copy, so the user is treated as logged out
	 * in both places.
	 */
	private void clearLogin() {
		permanentSavedObject = null;
		spu.saveInfo(null, KEY_USER);
	}
}
