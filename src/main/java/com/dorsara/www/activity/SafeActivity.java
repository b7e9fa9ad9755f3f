/*
 * Lets a main account change its transaction or payment password, each change confirmed with an
 * SMS code. onCreate loads the saved user from spu under "info_user"; a non-main user gets a toast
 * and the screen finishes. The radio group picks the page, setting current_page and the btn_tijiao
 * tag to 0 or 1 and relabelling one shared set of password fields. Each request goes through
 * httpRequestHelper with a token, and onTaskComplete dispatches on that token: a successful code
 * request starts the tu countdown, and a successful change clears the fields.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.tools.TimerUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener, AsyncTaskCompleteListener<JSONObject> {
	private Bundle fragment_bundle;
	private RadioGroup rg_type;
	private PermanentSavedObject obj;
	private TimerUtils tu;
	/**
	 * Mirrors the tag on btn_tijiao; filterPass reads this field while onClick reads the tag, and
	 * onCheckedChanged sets both together.
	 */
	private int current_page = 0;// 当前页面 交易为0 支付为1
	/**
	 * Each request sends its token, and onTaskComplete receives it back to tell which call
	 * finished.
	 */
	private static final String TOKEN_CODE = "getCode";// 验证码
	private static final String TOKEN_JIAOYI = "ChangeJiaoYiPasswd";// 交易密码
	private static final String TOKEN_ZHIFU = "ChangeZhiFuPasswd";// 支付密码

	private LinearLayout ll_same;// 选择是否一样
	private LinearLayout ll_yuanpsw;// 原初密码
	private LinearLayout ll_xinpsw;// 新的密码

	private EditText et_MobileCheckCode;// 验证码
	private EditText et_OrginalJiaoYiPasswd;// 原始密码
	private EditText et_NewJiaoYiPasswd;// 新密码
	private EditText et_NewJiaoYiPasswd2;// 新密码确认

	private TextView tv_company;// 公司
	private TextView tv_phone;
	private CheckBox ck_same;// 选择是否交易密码一致与支付密码

	private Button btn_code;
	private Button btn_tijiao;

	private TextView tv_psw;
	private TextView tv_psw2;
	private TextView tv_psw3;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_safemanager);
		super.onCreate(savedInstanceState);
		// If nothing is saved, obj is null: the main-account check and the company and phone fill
		// are both skipped.
		obj = (PermanentSavedObject) spu.getInfo("info_user");
		if (obj != null) {
			User user = obj.getUser();
			if (user.getIsMain().equals(User.NOTMAIN)) {
				Toast.makeText(this, R.string.nozhulevel2, Toast.LENGTH_LONG).show();
				// finish does not return, so init still runs afterwards.
				finish();
			}
		}
		init();
	};

	@Override
	public void onTaskComplete(JSONObject json, String token) {
		if (json != null) {
			try {
				// Only Success == 1 counts as success; otherwise the server Message is decoded and
				// shown, and a null response shows a fixed text.
				if (json.getInt("Success") == 1) {
					if (token.equals(TOKEN_CODE)) {
						// The countdown on btn_code starts only after the server confirms the code
						// request.
						tu.start();
						Toast.makeText(
								this,
								getResources().getString(R.string.yzetips), Toast.LENGTH_LONG)
								.show();
					} else if (token.equals(TOKEN_JIAOYI)) {
						clearText();
						wu.showMsg_By_String(wu.decode2String(json
								.getString("Message")));
					} else if (token.equals(TOKEN_ZHIFU)) {
						wu.showMsg_By_String(wu.decode2String(json
								.getString("Message")));
						clearText();
					}
				} else
					wu.showMsg_By_String(wu.decode2String(json
							.getString("Message")));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			wu.showMsg_By_String("接口出问题");
		}
	}

	private void init() {
		btn_back.setVisibility(View.VISIBLE);
		rg_type = (RadioGroup) findViewById(R.id.type_menu);
		rg_type.setOnCheckedChangeListener(this);
		initView();
		((RadioButton) rg_type.getChildAt(0)).setChecked(true);
		tu = new TimerUtils(btn_code);
		initValue();
	}

	private void initView() {
		ll_same = (LinearLayout) findViewById(R.id.same);
		ll_yuanpsw = (LinearLayout) findViewById(R.id.yuanpsw);
		ll_xinpsw = (LinearLayout) findViewById(R.id.xinpsw);

		et_MobileCheckCode = (EditText) findViewById(R.id.MobileCheckCode);
		et_OrginalJiaoYiPasswd = (EditText) findViewById(R.id.OrginalJiaoYiPasswd);
		et_NewJiaoYiPasswd = (EditText) findViewById(R.id.NewJiaoYiPasswd);
		et_NewJiaoYiPasswd2 = (EditText) findViewById(R.id.NewJiaoYiPasswd2);

		tv_company = (TextView) findViewById(R.id.company);
		tv_phone = (TextView) findViewById(R.id.phone);

		btn_code = (Button) findViewById(R.id.code);
		btn_tijiao = (Button) findViewById(R.id.tijiao);

		ck_same = (CheckBox) findViewById(R.id.issame);

		tv_psw = (TextView) findViewById(R.id.psw);
		tv_psw2 = (TextView) findViewById(R.id.psw2);
		tv_psw3 = (TextView) findViewById(R.id.psw3);

		ck_same.setOnCheckedChangeListener(this);
		btn_code.setOnClickListener(this);
		btn_tijiao.setOnClickListener(this);
		// Tag 0 matches the page that is checked by default.
		btn_tijiao.setTag(0);
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.huiyuananquan));
	}

	private void initValue() {
		if (obj != null) {
			tv_company.setText(obj.getUser().getComName());
			tv_phone.setText(obj.getUser().getMobileNumber());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {
		// Switching pages stops any running countdown and restores the button label so a new code
		// can be requested at once.
		if (tu != null) {
			tu.stop();
			btn_code.setText("获取验证码");
		}
		clearText();

		if (checkedId == rg.getChildAt(0).getId()) {
			// 交易密码
			current_page = 0;
			// Unchecking ck_same fires the CheckBox listener, which shows ll_xinpsw again.
			ck_same.setChecked(false);
			ll_same.setVisibility(View.GONE);
			ll_xinpsw.setVisibility(View.VISIBLE);
			btn_tijiao.setTag(0);
			tv_psw.setText(getResources().getString(R.string.yuanlaipsw));
			tv_psw2.setText(getResources().getString(R.string.xinpas));
			tv_psw3.setText(getResources().getString(R.string.xinpas2));
		} else if (checkedId == rg.getChildAt(1).getId()) {
			// 支付密码
			current_page = 1;
			ll_same.setVisibility(View.VISIBLE);
			btn_tijiao.setTag(1);
			tv_psw.setText(getResources().getString(R.string.zfyuanlaipsw));
			tv_psw2.setText(getResources().getString(R.string.zfxinpas));
			tv_psw3.setText(getResources().getString(R.string.zfxinpas2));
		}
	}

	private void clearText() {
		et_MobileCheckCode.setText("");
		et_OrginalJiaoYiPasswd.setText("");
		et_NewJiaoYiPasswd.setText("");
		et_NewJiaoYiPasswd2.setText("");
	}

	/** ON CLICK **/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_code.getId())
			getCode();
		else if (id == btn_tijiao.getId()) {
			// The tag is stored as an Integer, so it is compared through toString.
			if (v.getTag().toString().equals("0")) {
				updatejiaoyi();
			} else {
				updatezhifu();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tu != null) {
			tu.stop();
		}
	}

	/** 监听与不一样***/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While checked, the new-password block is hidden, and filterPass then skips filterPSW on
		// the payment page.
		if (isChecked) {
			ll_xinpsw.setVisibility(View.GONE);
		} else {
			ll_xinpsw.setVisibility(View.VISIBLE);
		}
	}

	private void getCode() {
		// The number is read from the displayed text, which initValue filled from the saved user.
		String phonenum = tv_phone.getText().toString();
		params.clear();
		params.put("mod", "systemapp");
		params.put("action", "GetMobileCheckedCode");
		params.put("MobileNumber", phonenum);
		try {
			if (obj != null)
				params.put("UserName",
						wu.decode2String(obj.getUser().getUserName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpRequestHelper.sendHTData2Server(this, TOKEN_CODE, params, true);
	}

	// 修改交易密码
	private void updatejiaoyi() {
		if (filterPass()) {
			params.clear();
			params.put("mod", "systemapp");
			params.put("action", "ChangeJiaoYiPasswd");
			params.put("MobileCheckCode", et_MobileCheckCode.getText());
			String oldPsw = "" + et_OrginalJiaoYiPasswd.getText();
			// An empty original password is sent as an empty string; a non-empty one is sent as
			// EncryptionUtil.md5 of the text.
			if (oldPsw.length() > 0)
				params.put("OrginalJiaoYiPasswd",
						EncryptionUtil.md5(oldPsw));
			else
				params.put("OrginalJiaoYiPasswd", "");
			params.put("NewJiaoYiPasswd",
					EncryptionUtil.md5("" + et_NewJiaoYiPasswd.getText()));
			httpRequestHelper.sendHTData2Server(this, TOKEN_JIAOYI, params,
					true);
		}
	}

	// 修改支付密码
	private void updatezhifu() {
		if (filterPass()) {
			params.clear();
			params.put("mod", "systemapp");
			params.put("action", "ChangeZhiFuPasswd");
			params.put("MobileCheckCode", et_MobileCheckCode.getText());
			// Sends "1" when the payment password should follow the transaction one, otherwise
			// "0".
			if (ck_same.isChecked())
				params.put("isSameJiaoYiPasswd", "1");
			else
				params.put("isSameJiaoYiPasswd", "0");

			// The payment page reuses the transaction EditTexts, relabelled in onCheckedChanged.
			String oldPsw = "" + et_OrginalJiaoYiPasswd.getText();
			if (oldPsw.length() > 0)
				params.put("OrginalZhiFuPasswd",
						EncryptionUtil.md5(oldPsw));
			else
				params.put("OrginalZhiFuPasswd", "");

			params.put("NewZhiFuPasswd",
					EncryptionUtil.md5("" + et_NewJiaoYiPasswd.getText()));
			httpRequestHelper.sendHTData2Server(this, TOKEN_ZHIFU, params,
					true);
		}
	}

	private boolean filterPass() {
		boolean b = true;
		// Every check runs even after a failure, so more than one message can appear; &= keeps b
		// false once any check fails.
		if (et_MobileCheckCode.getText().toString().length() < 1) {
			wu.showMsg_By_String("验证码不能为空");
			b = false;
		}
		// For example, on the payment page with ck_same checked and a non-empty code, this returns
		// true without looking at the new-password fields.
		if (current_page == 0) {
			b &= filterPSW();
		} else {
			if (!ck_same.isChecked()) {
				b &= filterPSW();
			}
		}

		return b;
	}

	private boolean filterPSW() {
		boolean b = true;
		// An empty new password and a mismatch with the confirmation each show a message; both
		// checks use the untrimmed text.
		if (et_NewJiaoYiPasswd.getText().toString().length() < 1) {
			b = false;
			wu.showMsg_By_String("请输入新密码");
		} else if (!et_NewJiaoYiPasswd.getText().toString()
				.equals(et_NewJiaoYiPasswd2.getText().toString())) {
			b = false;
			wu.showMsg_By_String("两次密码不一样");
		}
		return b;
	}
}
