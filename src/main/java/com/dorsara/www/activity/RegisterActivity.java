/*
 * Runs one screen in two modes picked by the KEY_FLAG extra: registering a new member and joining
 * a zone, or editing the saved user's company profile. In update mode it reads the saved user,
 * asks the server for the profile and fills the form from the reply, with the login, password and
 * code block hidden. Area, province and company-type pickers write display text onto the tapped
 * TextView and an ID onto its tag, and commonKongjian later sends those tags rather than the text.
 * Each request carries a token, and onTaskComplete matches the token to decide what to do with the
 * reply.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.HandInfo;
import com.dorsara.www.R;
import com.dorsara.www.adapter.SpinerPopSingleAdpater;
import com.dorsara.www.fragment.AlterDialogFragment;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.ListViewCallBack;
import com.dorsara.www.model.Constant;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.CommonUtils;
import com.dorsara.www.tools.TimerUtils;
import com.dorsara.www.view.SpinerPopWindow;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements
		AsyncTaskCompleteListener<JSONObject>, View.OnClickListener,
		ListViewCallBack, AlterDialogFragment.OnMyAlterDialogListener {
	private static final String TAG = "RegistActvity";
	/**
	 * Request tokens passed with each server call; onTaskComplete compares the returned token
	 * against these to pick a handler.
	 */
	private static final String TOKEN_RESGIST = "regist";
	private static final String TOKEN_CODE = "getcode";
	private static final String TOKEN_INFO = "getuserinfo";
	private static final String TOKEN_UPDATE = "update";
	private static final String TOKEN_ADDZQ = "addzhuanqu";
	/**
	 * Values for the KEY_FLAG extra; the shown code only acts on FLAG_UPDATE and FLAG_RESGIST.
	 */
	public static final String FLAG_UPDATE = "update";
	public static final String FLAG_RESGIST = "registe";
	public static final String KEY_FLAG = "keyflag";
	public static final String FLAG_LIST = "list";
	/**
	 * Mode string read once in onCreate; field visibility, required fields and the submit request
	 * all branch on it.
	 */
	private String current_type;
	private EditText /** 用户名 */
	username,/** 两次密码 **/
	 psw2, /** 公司全称 */
	company_name,/** 公司简称 */
	company_name2,
			/** 城市 */
			city, /** 联系人 */
			contact,/** 联系人电话 */
			telphone,/** 联系人邮箱 */
			mail,/** 职务 */
			postion,/** 银行帐号 */
			bankAccount,/** 地址 */
			address, phone, code;
	private EditText /** 密码 */
	psw;
	private TextView /** 国家地区 */
	area,/** 省/州 */
	province,/** 二级省份 */
	province2,/** 企业类型 */
	company_type, com_zy, com_jg;
	private CommonUtils cu;
	private TextView btn_addzhuanqu;
	private Button /** 获取验证码 */
	getCode,/** 确定注册 */
	btn_submit;
	private static final String IS_NULL = "null";
	/**
	 * Empty-text marker used to test for blank fields and to clear the province fields.
	 */
	private static final String ISNULL = "";
	private static String str_province;
	/**
	 * Area IDs as stored in the area tag; checkArea gives FLAG_HW a free-text province, FLAG_DL a
	 * selectable province list, and the rest a fixed province.
	 */
	private static final String FLAG_DL = "0";
	private static final String FLAG_AM = "2";
	private static final String FLAG_TW = "3";
	private static final String FLAG_HW = "4";
	private static final String FLAG_XG = "1";
	private LinearLayout ll_regiset, ll_addzq;
	private TextView tv_titleaname;
	private HandInfo handinfo;
	private AlterDialogFragment dialog;
	private TimerUtils tu;
	private User user;
	private View view = null;
	PermanentSavedObject permanentSavedObject = null;
	/**
	 * Each required field mapped to the message shown when it is blank; built by init_TV_Map and
	 * scanned by validation.
	 */
	private HashMap<TextView, String> tv_map = null;

	private Bundle bundle;
	private BaseFramgent fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.register_layout);
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		// The mode decides field visibility in fromwhere, required fields in init_TV_Map, and
		// which request submit sends.
		current_type = bundle.getString(KEY_FLAG);
		init();
	}

	private void init() {
		handinfo = HandInfo.getInstance();
		btn_back.setVisibility(View.VISIBLE);
		dialog = new AlterDialogFragment();
		cu = CommonUtils.newInstance(this);
		// The pop-up list serves only the area field; province and company types go through the
		// dialog fragment in onClick.
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setOnListViewListListener(this);
		adapter = new SpinerPopSingleAdpater(this);
		adapter.setLayout("spiner_item_layout");
		username = (EditText) findViewById(R.id.ed_dengluming);
		psw = (EditText) findViewById(R.id.ed_password);
		psw2 = (EditText) findViewById(R.id.ed_password2);

		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.login_yzm);

		company_name = (EditText) findViewById(R.id.ed_gongsiquancheng);
		company_name2 = (EditText) findViewById(R.id.ed_gongsijiancheng);
		area = (TextView) findViewById(R.id.ed_guojiadiqu);
		province = (TextView) findViewById(R.id.tv_province);
		province2 = (TextView) findViewById(R.id.ed_province2);
		city = (EditText) findViewById(R.id.ed_city);
		company_type = (TextView) findViewById(R.id.ed_qiyeleixing);
		com_zy = (TextView) findViewById(R.id.ed_qiyeleixing2);
		com_jg = (TextView) findViewById(R.id.ed_qiyeleixing3);
		contact = (EditText) findViewById(R.id.ed_lianxiren);
		telphone = (EditText) findViewById(R.id.ed_lianxidianhua);
		mail = (EditText) findViewById(R.id.ed_lianxirenyouxiang);
		postion = (EditText) findViewById(R.id.ed_zhiwu);
		bankAccount = (EditText) findViewById(R.id.ed_yinhangzhanghao);
		address = (EditText) findViewById(R.id.ed_dizhi);
		getCode = (Button) findViewById(R.id.getcode);
		btn_submit = (Button) findViewById(R.id.submit);
		btn_addzhuanqu = (TextView) findViewById(R.id.btn_jiaruzhuanqu);
		btn_addzhuanqu.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		area.setOnClickListener(this);
		province.setOnClickListener(this);
		company_type.setOnClickListener(this);
		com_zy.setOnClickListener(this);
		com_jg.setOnClickListener(this);
		getCode.setOnClickListener(this);
		tu = new TimerUtils(getCode);
		tv_map = new HashMap<TextView, String>();
		ll_regiset = (LinearLayout) findViewById(R.id.regiset);
		ll_addzq = (LinearLayout) findViewById(R.id.ll_addzq);

		tv_titleaname = (TextView) findViewById(R.id.titleaname);

		// fromwhere touches ll_regiset, btn_submit, ll_addzq and tv_titleaname, so it must run
		// after those views are looked up.
		fromwhere();
		init_TV_Map();
	}

	/**
	 * In update mode it loads the saved user; IsMain "0" calls finish() and shows a message,
	 * otherwise getUserInfo runs and its reply fills the form via onTaskComplete and initInfo.
	 * Either way the registration block is hidden and the submit label changes.
	 */
	private void fromwhere() {
		if (current_type.equals(FLAG_UPDATE)) {
			permanentSavedObject = (PermanentSavedObject) spu
					.getInfo("info_user");
			user = permanentSavedObject.getUser();
			String ismain = user.getIsMain();
			String ishshj = user.getIsHshj();
			String ishshjmember = user.getIsHshjMember();
			if (ismain.equals("0")) {
				finish();
				wu.showMsg_By_String(getResources().getString(
						R.string.nozhulevel2));
			} else {
				getUserInfo();
			}
			ll_regiset.setVisibility(View.GONE);
			btn_submit.setText("确认修改");
			// The join-zone row appears only when IsHshj is "2", IsHshjMember is "-1" and IsMain
			// is "1".
			if (ishshj.equals("2") && ishshjmember.equals("-1")
					&& ismain.equals("1")) {
				ll_addzq.setVisibility(View.VISIBLE);
			}
			tv_titleaname.setText(wu.getStringID("ziliaoxiugai1"));
		} else if (current_type.equals(FLAG_RESGIST)) {
			ll_regiset.setVisibility(View.VISIBLE);
			tv_titleaname.setText(wu.getStringID("zhuce"));
		}
	}

	/**
	 * Selection fields get the display name from a Constant map as text and the raw ID as tag,
	 * because commonKongjian sends tags back. A missing key makes getString throw, leaving later
	 * fields unfilled.
	 */
	private void initInfo(JSONObject json) throws UnsupportedEncodingException,
			JSONException {
		company_name.setText(wu.decode2String(json.getString("ComName")));
		company_name2
				.setText(wu.decode2String(json.getString("ComNameShort")));
		area.setText(Constant.area_map.get(wu
				.decode2String(json.getString("Country"))));

		province.setText(Constant.province_map.get(wu.decode2String(json
				.getString("Province"))));
		// The raw country ID must be on the area tag before the FLAG_HW test below reads it.
		area.setTag(wu.decode2String(json.getString("Country")));
		province.setTag(wu.decode2String(json.getString("Province")));
		// 海外的省份/州是自由填写的文字
		if (FLAG_HW.equals(area.getTag())) {
			checkArea(FLAG_HW);
			province2.setText(wu.decode2String(json.getString("Province")));
		}
		city.setText(wu.decode2String(json.getString("City")));

		company_type.setText(Constant.qiyeleixing_map.get(wu.decode2String(json
				.getString("ComType"))));
		com_zy.setText(Constant.qiyeleixing_map.get(wu.decode2String(json
				.getString("ComType2"))));
		com_jg.setText(Constant.qiyeleixing_map.get(wu.decode2String(json
				.getString("ComType3"))));

		company_type.setTag(wu.decode2String(json.getString("ComType")));
		com_zy.setTag(wu.decode2String(json.getString("ComType2")));
		com_jg.setTag(wu.decode2String(json.getString("ComType3")));

		contact.setText(wu.decode2String(json.getString("ContactMember")));
		// Phone is set as received, without the decoding applied to the other text fields.
		telphone.setText(json.getString("Phone"));
		mail.setText(wu.decode2String(json.getString("Mail")));
		postion.setText(wu.decode2String(json.getString("Positon")));
		bankAccount.setText(wu.decode2String(json.getString("BankAccount")));
		address.setText(wu.decode2String(json.getString("Address")));
	}

	/**
	 * Login, password, code and phone checks are added only in register mode, because update mode
	 * hides those fields. HashMap iteration order is not insertion order, so which missing field
	 * is reported first is unspecified. psw2 is only checked for being non-empty here; register()
	 * compares it with psw.
	 */
	private void init_TV_Map() {
		tv_map.put(area, "请选择国家/地区");
		if (current_type.equals(FLAG_RESGIST)) {
			tv_map.put(username, "用户名没有填写");
			tv_map.put(psw, "密码不能为空");
			tv_map.put(psw2, "两次输入的密码不一致");
			tv_map.put(code, "请输入验证码");
			tv_map.put(phone, "请输入你的电话号码");
		}
		tv_map.put(company_name, "请输入公司名");
		tv_map.put(company_name2, "请输入公司简称");
		tv_map.put(city, "请输入城市名");
		tv_map.put(contact, "请输入联系人");
		tv_map.put(telphone, "请输入联系人电话");
		tv_map.put(mail, "请输入联系人邮箱");
		tv_map.put(postion, "请输入职务");
		tv_map.put(bankAccount, "请输入银行账号");
		tv_map.put(address, "请输入地址");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tu != null) {
			tu.stop();
		} else {
			tu = null;
		}
	}

	/**
	 * Uses user, which only fromwhere assigns, and only in update mode.
	 */
	private void addZhuanqu() {
		// params is shared by every request, so it is cleared to drop keys left from the previous
		// call.
		params.clear();
		params.put("action", "ZoneAppJoin");
		params.put("mod", "ZoneAppMember");
		params.put("Mid", user.getMid());
		params.put("ZoneMid", handinfo.getZoneMid());
		httpRequestHelper
				.sendHTData2Server(this, TOKEN_ADDZQ, params, true);
	}

	/**
	 * A null result shows a network message, and a Success other than 1 shows the decoded Message.
	 * On success the token decides the step: start tu after a code request, finish after
	 * registration, fill the form for profile info, or just show Message for update and zone join.
	 * JSON or decoding errors are only printed.
	 */
	@Override
	public void onTaskComplete(JSONObject result, String token) {
		if (result == null) {
			wu.showMsg_By_String("网络出问题");
		} else {
			try {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_CODE)) {
						wu.showMsg_By_ID("yzetips");
						tu.start();
					} else if (token.equals(TOKEN_RESGIST)) {
						wu.showMsg_By_String(wu.decode2String(result
								.getString("Message")));
						finish();
					} else if (token.equals(TOKEN_INFO)) {
						initInfo(result.getJSONObject("Result"));
					} else if (token.equals(TOKEN_UPDATE)) {
						wu.showMsg_By_String(wu.decode2String(result
								.getString("Message")));
					} else if (token.equals(TOKEN_ADDZQ)) {
						wu.showMsg_By_String(wu.decode2String(result
								.getString("Message")));
					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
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
		try {
			if (id == area.getId()) {

				// The area map is turned into a list for the pop-up adapter before it is shown.
				adapter.setList(cu.map2JsonArr(Constant.area_map));
				initPop(v);
			} else if (id == province.getId()) {
				dialog.setOnMyAlterDialogListener(this);
				dialog.setView(v);
				dialog.setList(Constant.province_list);
				dialog.show(getFragmentManager(), "ss");
			} else if (id == company_type.getId() || id == com_zy.getId()
					|| id == com_jg.getId()) {
				dialog.setOnMyAlterDialogListener(this);
				dialog.setView(v);
				dialog.setList(Constant.qiyeleixing_list);
				dialog.show(getFragmentManager(), "ss");
			} else if (getCode.getId() == id) {
				getCodeWithOutGuid(TOKEN_CODE, phone.getText().toString());

			} else if (btn_submit.getId() == id) {

				try {
					if (current_type.equals(FLAG_UPDATE)) {
						update();
					} else if (current_type.equals(FLAG_RESGIST)) {
						register();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else if (id == btn_addzhuanqu.getId()) {

				addZhuanqu();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Anchors the pop-up under the tapped view at half its width, with that view as the target
	 * that receives the selection.
	 */
	private void initPop(View v) {
		mSpinerPopWindow.setTargetView((TextView) v);
		mSpinerPopWindow.setAdatper(adapter);
		mSpinerPopWindow.setWidth(v.getWidth() / 2);
		mSpinerPopWindow.showAsDropDown(v, 0, 0);
	}

	/**
	 * Example: ID "3" shows province, disables it, sets its text to the area name and its tag to
	 * "8", and clears province2. "0" enables province and resets it to province_map entry "1" with
	 * tag "1". FLAG_HW hides and empties province, so commonKongjian falls back to province2.
	 */
	private void checkArea(String flag) {
		if (flag.equals(FLAG_HW)) {
			province.setVisibility(View.GONE);
			province.setText(ISNULL);
			province2.setVisibility(View.VISIBLE);
		} else if (flag.equals(FLAG_DL)) {
			province.setEnabled(true);
			province.setVisibility(View.VISIBLE);
			province2.setVisibility(View.GONE);
			province2.setText(ISNULL);
			province.setText(Constant.province_map.get("1"));
			province.setTag("1");
		} else {
			province.setVisibility(View.VISIBLE);
			province.setEnabled(false);
			province2.setVisibility(View.GONE);
			province2.setText(ISNULL);
			province.setText(Constant.area_map.get(flag));
			if (flag.equals(FLAG_TW)) {
				province.setTag("8");
			} else if (flag.equals(FLAG_AM)) {
				province.setTag("7");
			} else if (flag.equals(FLAG_XG)) {
				province.setTag("6");
			}
		}
	}

	/**
	 * Returns true when something is missing, after showing a message. The map scan stops at the
	 * first blank field; then province counts as filled if either province field has text, and
	 * company type if any of the three has text.
	 */
	private boolean validation() {
		boolean b = false;
		Iterator iterator = tv_map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mEntry = (Map.Entry) iterator.next();
			TextView tv = (TextView) mEntry.getKey();
			if (tv.getText().toString().equals(ISNULL)) {
				wu.showMsg_By_String((String) mEntry.getValue());
				b = true;
				break;
			}
		}
		// 省份/州
		if (province.getText().toString().equals(ISNULL)
				&& province2.getText().toString().equals(ISNULL)) {
			wu.showMsg_By_String("请输入省份/州");
			b = true;
		} else if (company_type.getText().toString().equals(ISNULL)
				&& com_zy.getText().toString().equals(ISNULL)
				&& com_jg.getText().toString().equals(ISNULL)) {
			wu.showMsg_By_String("请选择公司类型");
			b = true;
		}
		return b;
	}

	/**
	 * Public and taking a View, the signature Android expects for a layout onClick handler; it
	 * runs the same path as the submit button.
	 */
	public void doRegister(View v) {
		try {
			register();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void register() throws UnsupportedEncodingException {
		// validation has already shown its message, so this branch does nothing more.
		if (validation()) {

		} else if (!psw.getText().toString().equals(psw2.getText().toString())) {
			wu.showMsg_By_String("两次输入的密码不一致");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("UserName", username.getText().toString());

				json.put("Password", psw.getText().toString());
				json.put("MobileNumber", phone.getText().toString());
				commonKongjian(json);
				// log a copy without the password
				JSONObject logJson = new JSONObject(json.toString());
				logJson.remove("Password");
				Log.e(TAG, logJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.clear();
			params.put("action", "ZoneAppRegisterAndJoin");
			params.put("mod", "ZoneAppMember");

			// Same singleton as the handinfo field, fetched again into a local.
			HandInfo handinfo = HandInfo.getInstance();
			params.put("ZoneMid", handinfo.getZoneMid());

			// The whole profile JSON goes through encodeString2Base as one UserInfo value, while
			// the check code is sent as its own parameter.
			params.put("UserInfo", wu.encodeString2Base(json.toString()));
			params.put("MobileCheckCode", code.getText().toString());
			httpRequestHelper.sendHTData2Server(this, TOKEN_RESGIST, params,
					false);
		}
	}

	/**
	 * 资料修改
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void update() throws UnsupportedEncodingException {
		// Unlike register, the update request carries no login, password, phone or code, and the
		// Mid comes from a fresh read of the saved user, not from the user field.
		if (validation()) {

		} else {
			JSONObject json = new JSONObject();
			try {
				commonKongjian(json);

				Log.e(TAG, json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.clear();
			params.put("action", "ZgdzwzUpdateUserInfo");
			permanentSavedObject = (PermanentSavedObject) spu
					.getInfo("info_user");
			User user = permanentSavedObject.getUser();
			params.put("Mid", user.getMid());
			params.put("mod", "systemapp");

			params.put("UserInfo", wu.encodeString2Base(json.toString()));
			httpRequestHelper.sendHTData2Server(this, TOKEN_UPDATE, params,
					true);
		}
	}

	/**
	 * 公共控件
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void commonKongjian(JSONObject json) throws JSONException {
		// Holds the fields common to both modes. Picker fields send their tag through
		// filterNullTagView, not their text, so the server gets the IDs set by the pickers or by
		// initInfo.
		json.put("ComName", company_name.getText().toString());
		json.put("ComNameShort", company_name2.getText().toString());
		json.put("Country", cu.filterNullTagView(area));
		// Empty province text means the free-text field is in use, as after checkArea for FLAG_HW,
		// so province2's text is sent instead.
		if (province.getText().toString().equals(ISNULL)) {
			json.put("Province", province2.getText().toString());
		} else {
			json.put("Province", cu.filterNullTagView(province));
		}
		json.put("City", city.getText().toString());
		json.put("ComType", cu.filterNullTagView(company_type));
		json.put("ComType2", cu.filterNullTagView(com_zy));
		json.put("ComType3", cu.filterNullTagView(com_jg));
		json.put("ContactMember", contact.getText().toString());
		json.put("Phone", telphone.getText().toString());
		json.put("Mail", mail.getText().toString());
		json.put("BankAccount", bankAccount.getText().toString());
		json.put("Positon", postion.getText().toString());
		json.put("Address", address.getText().toString());
	}

	/**
	 * Asks for the saved user's profile; the reply reaches initInfo through the TOKEN_INFO branch
	 * of onTaskComplete.
	 */
	private void getUserInfo() {
		params.clear();
		params.put("action", "ZgdzwzGetUserInfo");
		params.put("mod", "systemapp");
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		User user = permanentSavedObject.getUser();
		params.put("Mid", user.getMid());
		httpRequestHelper.sendHTData2Server(this, TOKEN_INFO, params, true);
	}

	@Override
	public void callback(View view, Object data) {
		try {
			JSONObject json = new JSONObject(data.toString());
			String info = json.getString("value");
			String id = json.getString("ID");
			((TextView) view).setText(info);
			((TextView) view).setTag(id);
			if (view.getId() == area.getId()) {
				checkArea(id);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getChoosePosition(View view, String name) {
		((TextView) view).setText(name);

		String tag = null;
		if (view == company_type || view == com_zy || view == com_jg) {
			tag = Constant.qiyeleixing_map2.get(name);

		} else if (view == province) {
			tag = Constant.province_map2.get(name);
		}
		Log.e(TAG, "键值是:" + tag);
		view.setTag(tag);
	}

}
