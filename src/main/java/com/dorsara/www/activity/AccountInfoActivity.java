/*
 * Shows the logged-in user's account fields and the zone contact, all taken from
 * permanentSavedObject. If a login is needed or no user is stored, it shows a prompt and closes
 * itself before filling anything.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.model.User;

/**
 * 账号信息：显示已登录用户的账号和专区联系人
 */
public class AccountInfoActivity extends BaseActivity {

	private TextView tv_username, tv_truename, tv_company, tv_mobile, tv_expire, tv_ismain,
			tv_adminname, tv_adminphone, tv_adminmobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_accountinfo);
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
		tv_title.setText("账号信息");

		tv_username = (TextView) findViewById(R.id.info_username);
		tv_truename = (TextView) findViewById(R.id.info_truename);
		tv_company = (TextView) findViewById(R.id.info_company);
		tv_mobile = (TextView) findViewById(R.id.info_mobile);
		tv_expire = (TextView) findViewById(R.id.info_expiredate);
		tv_ismain = (TextView) findViewById(R.id.info_ismain);
		tv_adminname = (TextView) findViewById(R.id.info_adminname);
		tv_adminphone = (TextView) findViewById(R.id.info_adminphone);
		tv_adminmobile = (TextView) findViewById(R.id.info_adminmobile);

		// 未登录或账号已过期都需要重新登录
		if (isNeedLogin() || permanentSavedObject.getUser() == null) {
			wu.showMsg_By_String("请先登录");
			finish();
			// The return keeps setValue from running with a null user while the activity is
			// finishing.
			return;
		}
		setValue(permanentSavedObject.getUser());
	}

	private void setValue(User user) {
		// 用户名、真实姓名、专区联系人按服务器原样保存(base64)，公司名登录时已解码
		tv_username.setText(wu.decode(user.getUserName()));
		tv_truename.setText(wu.decode(user.getTrueName()));
		tv_company.setText(plain(user.getComName()));
		tv_mobile.setText(plain(user.getMobileNumber()));
		tv_expire.setText(plain(user.getExpireDate()));
		// The constants are the receivers of equals, so a null IsMain falls through to the empty
		// label instead of throwing.
		if (User.ISMAIN.equals(user.getIsMain())) {
			tv_ismain.setText("主账号");
		} else if (User.NOTMAIN.equals(user.getIsMain())) {
			tv_ismain.setText("子账号");
		} else {
			tv_ismain.setText("");
		}
		tv_adminname.setText(wu.decode(user.getAdminName()));
		tv_adminphone.setText(plain(user.getAdminPhone()));
		tv_adminmobile.setText(plain(user.getAdminMobile()));
	}

	/**
	 * Maps null to "" so that missing plain fields show blank; the encoded fields go through
	 * wu.decode instead.
	 */
	private String plain(String value) {
		return value == null ? "" : value;
	}
}
