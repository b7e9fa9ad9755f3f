/*
 * Shows one member application passed in the intent extras. Only a pending application can be
 * approved or rejected by the zone owner. Type and Mid are read in onCreate before init, because
 * setValue uses type to choose between the editable remark with buttons and the read-only remark.
 * A decision sends SetReviewedCustomer with type 2 or 3, the edited remark and the MD5 of the
 * trade password. On success the server's message is shown and the screen closes.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.fragment.MemberShenHeListFragment;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.EncryptionUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员申请详情：待审核的申请可以同意或拒绝(备注 + 交易密码)，其余只读
 */
public class SetShenHeActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>,
		View.OnClickListener {

	private static final String TOKEN_SET = "setreviewed";
	/**
	 * These are the values sent as the request's Type field for approving and rejecting.
	 */
	private static final String TYPE_AGREE = "2";
	private static final String TYPE_REFUSE = "3";

	private Bundle bundle;
	private String type, mid;
	private TextView tv_status, tv_name, tv_linkman, tv_tel, tv_liyou, tv_remark;
	private LinearLayout ll_remark, ll_opt;
	private EditText et_remark, et_psw;
	private Button btn_agree, btn_refuse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setshenhe);
		super.onCreate(savedInstanceState);
		// Callers must supply extras with Type, Mid and the display fields; the next line reads
		// from this bundle directly.
		bundle = getIntent().getExtras();
		type = bundle.getString("Type");
		mid = bundle.getString("Mid");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("会员审核");

		tv_status = (TextView) findViewById(R.id.shenhe_status);
		tv_name = (TextView) findViewById(R.id.shenhe_name);
		tv_linkman = (TextView) findViewById(R.id.shenhe_linkman);
		tv_tel = (TextView) findViewById(R.id.shenhe_tel);
		tv_liyou = (TextView) findViewById(R.id.shenhe_liyou);
		tv_remark = (TextView) findViewById(R.id.shenhe_remark);
		ll_remark = (LinearLayout) findViewById(R.id.shenhe_remark_row);
		ll_opt = (LinearLayout) findViewById(R.id.shenhe_opt);
		et_remark = (EditText) findViewById(R.id.shenhe_et_remark);
		et_psw = (EditText) findViewById(R.id.shenhe_et_psw);
		btn_agree = (Button) findViewById(R.id.shenhe_agree);
		btn_refuse = (Button) findViewById(R.id.shenhe_refuse);
		btn_agree.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);

		setValue();
	}

	private void setValue() {
		// Name、LinkMan、ShenQingLiYou、Remark 是 base64，Tel 原样
		tv_name.setText(wu.decode(bundle.getString("Name")));
		tv_linkman.setText(wu.decode(bundle.getString("LinkMan")));
		// Tel falls back to an empty string when absent.
		tv_tel.setText(bundle.getString("Tel", ""));
		tv_liyou.setText(wu.decode(bundle.getString("ShenQingLiYou")));
		String remark = wu.decode(bundle.getString("Remark"));

		// A pending application puts the current remark into the editable field so the owner can
		// amend it before deciding.
		if (MemberShenHeListFragment.TYPE_DSH.equals(type)) {
			tv_status.setText("待审核");
			ll_remark.setVisibility(View.GONE);
			ll_opt.setVisibility(View.VISIBLE);
			et_remark.setText(remark);
		} else {
			// An unknown type leaves the status text as the layout sets it, but still shows the
			// read-only view without buttons.
			if (MemberShenHeListFragment.TYPE_YSH.equals(type)) {
				tv_status.setText("已审核");
			} else if (MemberShenHeListFragment.TYPE_YQX.equals(type)) {
				tv_status.setText("已拒绝");
			}
			tv_remark.setText(remark);
			ll_remark.setVisibility(View.VISIBLE);
			ll_opt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_agree.getId()) {
			setReviewed(TYPE_AGREE);
		} else if (id == btn_refuse.getId()) {
			setReviewed(TYPE_REFUSE);
		}
	}

	private void setReviewed(String setType) {
		String psw = et_psw.getText().toString();
		// Only the password is required; an empty remark is sent as it is.
		if (psw.length() == 0) {
			wu.showMsg_By_String("请输入交易密码");
			et_psw.requestFocus();
			return;
		}
		params.clear();
		params.put("mod", "Account");
		params.put("action", "SetReviewedCustomer");
		params.put("Mid", mid);
		params.put("Type", setType);
		// The remark text is sent as typed, not passed through any encoding.
		params.put("Remark", et_remark.getText().toString());
		params.put("TradePassword", EncryptionUtil.md5(psw));
		httpRequestHelper.sendHTData2Server(this, TOKEN_SET, params, true);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		if (result == null) {
			wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
			return;
		}
		try {
			if (result.getInt("Success") == 1) {
				if (token.equals(TOKEN_SET)) {
					// On success the server's own message is shown, and then the screen closes.
					wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
					SetShenHeActivity.this.finish();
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
