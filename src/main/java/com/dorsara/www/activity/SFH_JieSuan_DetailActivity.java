/*
 * Shows one order's details, received as JSON in the launching intent, lets the user pick dates
 * and enter a password, and hands the outcome back through setResult. onCreate parses the extras
 * (initBundle), binds views and listeners (init), then shows or hides controls by DDStatus
 * (initShow); initShow must come after init because it touches the views bound there. onResume
 * fills the values and inflates one row per "Resources" element, but only while the row list is
 * empty. On confirm, getInfo builds a "value" JSON whose keys depend on IsSeller and DDStatus,
 * reading rows back through sh_creator. The result codes are 1 for confirm, 2 for return and -1
 * for cancel.
 */
package com.dorsara.www.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.model.Creator;
import com.dorsara.www.model.DingDanWeiWanCheng_ShouHuo_JSCreator;
import com.dorsara.www.tools.DateTimePickDialogUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFH_JieSuan_DetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds one inflated item_orderres row per resource; showRes rebuilds it.
	 */
	private LinearLayout ll_resdetail = null;
	/**
	 * Extra keys shared with the caller: BUNDLE_RES and BUNDLE_DATETITLE come in, and BUNDLE_PSD
	 * carries the entered password back in the result intent.
	 */
	public final static String BUNDLE_RES = "res";
	public final static String BUNDLE_DATETITLE = "dateTitle";
	public final static String BUNDLE_PSD = "psw";
	private Bundle bundle;
	/**
	 * Parsed order; the code reads DDStatus, IsSeller, Resources and ManageInfo from it, and a
	 * missing key throws JSONException.
	 */
	private JSONObject res_json;
	private Creator sh_creator;
	/** WHERE LAYOUT **/
	private LayoutInflater inflater;
	/**
	 * Same rows, in the same order, as the children of ll_resdetail; getInfo serialises them, and
	 * a non-empty list makes onResume skip re-filling.
	 */
	private List<View> views;
	/** ORHTER VALUE **/
	private String status = null;// 订单状态
	private String dateTitle = null;
	/**
	 * Stays -1 until initBundle; a value other than BUYER or SELLER leaves rows as inflated and
	 * makes getInfo return an empty object "{}".
	 */
	private int isSeller = -1; // 是否是卖家
	/** 买家0 卖家1 **/
	public final static int BUYER = 0;
	public final static int SELLER = 1;
	private SimpleDateFormat format;
	/** VIEW **/
	private DateTimePickDialogUtil dtpd;
	private TextView tv_date;
	private TextView tv_datetitle;
	/** manager **/
	private LinearLayout ll_manager;// 经理
	private TextView tv_managerPhone;// 经理电话
	private TextView tv_managerName;// 经理姓名
	private TextView tv_managertitle;
	/** peisong **/
	private TextView tv_peisongdate;// 配送时间
	private TextView tv_peisongTitle;// 配送标题

	private Button btn_call;

	private Button update_sure;
	private Button update_tuihui;// 退回
	private Button update_cancle;
	/** 密码 */
	private EditText et_psw;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.activity_sfh_jiesuan_detail);
		super.onCreate(savedInstanceState);
		// If initBundle throws, init and initShow are skipped; the exceptions are only printed.
		try {
			initBundle();
			init();
			initShow();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	};

	/**
	 * 获取外部传入的数据
	 * 
	 * @throws JSONException
	 */
	private void initBundle() throws JSONException {
		bundle = getIntent().getExtras();
		// The BUNDLE_RES extra must be JSON object text; status is kept as a string and compared
		// with equals everywhere.
		res_json = new JSONObject(bundle.getString(BUNDLE_RES));
		status = res_json.getString("DDStatus");
		isSeller = res_json.getInt("IsSeller");
		dateTitle = bundle.getString(BUNDLE_DATETITLE);
	}

	private void initShow() {
		// showManamger(0) passes 0, the value of View.VISIBLE. For example, "1032" hides the date
		// picker pair but shows the manager block and the return button; "1012" keeps the layout
		// defaults; any unlisted status hides all of these controls.
		if (status.equals("1032")) {
			tv_date.setVisibility(View.GONE);
			tv_datetitle.setVisibility(View.GONE);
			showManamger(0);
			update_tuihui.setVisibility(View.VISIBLE);
		} else if (status.equals("1022")) {
			showManamger(0);
			update_tuihui.setVisibility(View.VISIBLE);
		} else if (status.equals("1013")) {
			showManamger(0);
			update_tuihui.setVisibility(View.VISIBLE);
		} else if (status.equals("1021")) {
			tv_peisongdate.setVisibility(View.VISIBLE);
			tv_peisongTitle.setVisibility(View.VISIBLE);
		} else if (status.equals("1012")) {
			// 保持布局默认显示
		} else {
			showManamger(View.GONE);
			tv_peisongdate.setVisibility(View.GONE);
			tv_peisongTitle.setVisibility(View.GONE);
			update_tuihui.setVisibility(View.GONE);
			tv_date.setVisibility(View.GONE);
			tv_datetitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示经理相关信息控件
	 * 
	 * @param show
	 */
	private void showManamger(int show) {
		update_tuihui.setVisibility(show);
		ll_manager.setVisibility(show);
		tv_managertitle.setVisibility(show);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// 回到界面时保留已填写的数量和日期
			if (views.isEmpty())
				initValue();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void init() throws UnsupportedEncodingException, JSONException {
		sh_creator = new DingDanWeiWanCheng_ShouHuo_JSCreator(this);
		views = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		dtpd = new DateTimePickDialogUtil(this, "yyyy-MM-dd");
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Views must be bound before initLinstener attaches listeners to them.
		initView();
		initManagerView();
		initPeiSongView();
		initLinstener();
	}

	private void initView() {
		tv_datetitle = (TextView) findViewById(R.id.datetitle);
		tv_date = (TextView) findViewById(R.id.date);
		ll_resdetail = (LinearLayout) findViewById(R.id.ll_resdetail);
		update_tuihui = (Button) findViewById(R.id.update_tuihui);
		update_sure = (Button) findViewById(R.id.update_sure);
		update_cancle = (Button) findViewById(R.id.update_cancle);
		et_psw = (EditText) findViewById(R.id.psw);
		update_tuihui = (Button) findViewById(R.id.update_tuihui);
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.weiwancheng));
		btn_back.setVisibility(View.VISIBLE);
	}

	private void initManagerView() {
		ll_manager = (LinearLayout) findViewById(R.id.ll_manger);
		tv_managertitle = (TextView) findViewById(R.id.managertitle);
		tv_managerName = (TextView) findViewById(R.id.managername);
		tv_managerPhone = (TextView) findViewById(R.id.managerphone);
		btn_call = (Button) findViewById(R.id.call);
	}

	private void initPeiSongView() {
		tv_peisongdate = (TextView) findViewById(R.id.peisongdate);
		tv_peisongTitle = (TextView) findViewById(R.id.peisongtitle);
	}

	private void initLinstener() {
		update_tuihui.setOnClickListener(this);
		update_sure.setOnClickListener(this);
		tv_peisongdate.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		tv_peisongTitle.setOnClickListener(this);
		update_cancle.setOnClickListener(this);
	}

	private void initValue() throws UnsupportedEncodingException,
			JSONException {
		// Both dates default to today in yyyy-MM-dd, the same pattern the picker dialog uses.
		tv_date.setText(format.format(new Date()));
		tv_peisongdate.setText(format.format(new Date()));
		tv_datetitle.setText(dateTitle);
		showRes(res_json.getJSONArray("Resources"));
		initMangerValue();
	}

	/**
	 * 初始化---经理数据
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void initMangerValue() throws JSONException,
			UnsupportedEncodingException {
		JSONObject json = res_json.getJSONObject("ManageInfo");
		// The name goes through wu.decode2String before display, while Mobile is shown as
		// received.
		tv_managerName.setText(wu.decode2String(json.getString("ARealName")));
		tv_managerPhone.setText(json.getString("Mobile"));
	}

	/** ON CLICK **/
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case R.id.date:
				// Both date fields share one dtpd; setTargetView tells it which TextView receives
				// the picked date.
				dtpd.setTargetView(v, null);
				dtpd.showTime();
				break;
			case R.id.peisongdate:
				dtpd.setTargetView(v, null);
				dtpd.showTime();
				break;
			case R.id.call:
				call(res_json.getJSONObject("ManageInfo"));
				break;
			// 同意
			case R.id.update_sure:
				// Whitespace-only input is rejected, but the untrimmed text is what gets returned.
				if (et_psw.getText().toString().trim().length() == 0) {
					wu.showMsg_By_String("请输入密码");
					break;
				}
				// Result code 1 carries the "value" JSON from getInfo as well as the password.
				Intent intent = getInfo();
				intent.putExtra(BUNDLE_PSD, et_psw.getText().toString());
				setResult(1, intent);
				this.finish();
				break;
			// 退回
			case R.id.update_tuihui:
				if (et_psw.getText().toString().trim().length() == 0) {
					wu.showMsg_By_String("请输入密码");
					break;
				}
				// The return result (code 2) carries only the password, with no "value" extra.
				Intent resIntent = new Intent();
				resIntent.putExtra(BUNDLE_PSD, et_psw.getText().toString());
				setResult(2, resIntent);
				this.finish();
				break;
			// 取消
			case R.id.update_cancle:
				// -1 has the same value as Activity.RESULT_OK, so the caller tells the outcomes
				// apart only by the numbers -1, 1 and 2.
				setResult(-1);
				this.finish();
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取填入的数据信息
	 * 
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private Intent getInfo() throws JSONException, UnsupportedEncodingException {
		// Keys depend on role and status. A buyer at "1013" gets only TiHuoDate; a seller at
		// "1021" gets Resources from the rows, FaHuoDate from tv_date and YuJiPeiSongDate from
		// tv_peisongdate. Unmatched combinations return "{}".
		JSONObject json = new JSONObject();
		Intent resIntent = new Intent();
		if (isSeller == BUYER) {
			if (status.equals("1013")) {
				json.put("TiHuoDate", tv_date.getText().toString());
			} else if (status.equals("1022")) {
				json.put("ShouHuoDate", tv_date.getText().toString());
			}
		} else if (isSeller == SELLER) {
			if (status.equals("1012")) {
				json.put("RuKuDate", tv_date.getText().toString());
				json.put("Resources",
						sh_creator.Views2JsonArrs(views, false));
			} else if (status.equals("1021")) {
				json.put("Resources",
						sh_creator.Views2JsonArrs(views, false));
				json.put("FaHuoDate", tv_date.getText().toString());
				json.put("YuJiPeiSongDate", tv_peisongdate.getText().toString());
			} else if (status.equals("1031")) {
				json.put("Resources",
						sh_creator.Views2JsonArrs(views, false));
			}
		}
		resIntent.putExtra("value", json.toString());
		return resIntent;
	}

	private void call(JSONObject json)
			throws UnsupportedEncodingException, JSONException {
		// The title joins a fixed prompt with the decoded manager name, and the message shows the
		// raw mobile number.
		AlertDialog.Builder b = new AlertDialog.Builder(SFH_JieSuan_DetailActivity.this)
				.setTitle(
						"是否拨打"
								+ wu.decode2String(json.getString("ARealName")))
				.setMessage(json.getString("Mobile"));
		b.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// ACTION_CALL dials directly rather than opening the dialer, which on Android
					// requires the CALL_PHONE permission.
					Intent intent = new Intent(
							"android.intent.action.CALL",
							Uri.parse("tel:"
									+ json.getString("Mobile")));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create();
		b.show();
	}

	private void showRes(JSONArray arr) throws JSONException,
			UnsupportedEncodingException {
		// Clearing both together keeps row i of views equal to child i of ll_resdetail.
		ll_resdetail.removeAllViews();
		views.clear();
		for (int index = 0; index < arr.length(); index++) {
			View view = inflater.inflate(R.layout.item_orderres, null);
			// Each row's edit state is set before sh_creator fills in the values decoded from the
			// element by deCodeBase64.
			setEdit(view);
			JSONObject json = arr.getJSONObject(index);
			sh_creator.setViewValue(view, sh_creator.deCodeBase64(json));
			ll_resdetail.addView(view);
			views.add(view);
		}
	}

	@SuppressWarnings("deprecation")
	private void setEdit(View view) {
		// Buyers get read-only rows. Sellers at "1021" or "1012" cannot edit Price, and at "1031"
		// cannot edit ShuLiang; other statuses leave the row as inflated. The deprecated
		// getDrawable call is the reason for the suppression.
		if (isSeller == BUYER) {
			sh_creator.setEditAble(view, false);
		} else if (isSeller == SELLER) {
			if (status.equals("1021") || status.equals("1012")) {
				EditText price = (EditText) view.findViewById(R.id.Price);
				price.setBackground(getResources().getDrawable(
						R.drawable.yuanjiao_corners_bg_white_white));
				price.setEnabled(false);
			} else if (status.equals("1031")) {
				EditText shuliang = (EditText) view.findViewById(R.id.ShuLiang);
				shuliang.setBackground(getResources().getDrawable(
						R.drawable.yuanjiao_corners_bg_white_white));
				shuliang.setEnabled(false);
			}
		}
	}
}
