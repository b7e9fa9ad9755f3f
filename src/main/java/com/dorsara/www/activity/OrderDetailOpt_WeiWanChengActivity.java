/*
 * Shows one order's unfinished-execution detail and lets the current user, as buyer or seller,
 * confirm or return the order's current step. onResume reads the "ddid" extra and requests the
 * detail, and onTaskComplete routes each reply by its token. setInfoValue then fills the header,
 * the resource list, one row per execution step and the confirm dialog. The shared fields isSeller
 * and status, set from each reply, decide which step button appears, how order_dialog is set up
 * and what SetInfo is built. Confirmation goes either through order_dialog directly or through
 * SFH_JieSuan_DetailActivity and onActivityResult, and ends in HshjConfirmNotCompleteOrder, whose
 * success triggers a fresh detail request.
 */
package com.dorsara.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.dialog.BaseDaiLog;
import com.dorsara.www.dialog.OrderOptDown2UpAlertDialog;
import com.dorsara.www.dialog.OrderStatusAlertDialog;
import com.dorsara.www.dialog.PassWordAlertDialog;
import com.dorsara.www.dialog.WarningAlertDialog;
import com.dorsara.www.fragment.OrderGuanLiListFragment;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.Creator;
import com.dorsara.www.model.DingDanWeiWanChengCreator;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.tools.EncryptionUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailOpt_WeiWanChengActivity extends BaseActivity implements View.OnClickListener,
		AsyncTaskCompleteListener<JSONObject> ,BaseDaiLog.OnSureButtonListener, BaseDaiLog.OnTuiHuiButtonListener {

	private static final String	TAG				= "OrderDetailOpt_WeiQueRenFragment";
	/**
	 * Request tokens echoed back to onTaskComplete to pick how a reply is handled; GETDETAIL and
	 * REFRESH both redraw the page, but only REFRESH also shows a success message.
	 */
	private static final String		TOKEN_SUBMIT					= "submit";
	private static final String		TOKEN_GETDETAIL					= "getdatail";
	private static final String		TOKEN_REFRESH					= "refresh";
	/**
	 * Values of the reply's IsSeller field; any other value shows no step button, leaves
	 * order_dialog unconfigured and gives a null SetInfo.
	 */
	private static final int		BUYER							= 0;
	private static final int		SELLER							= 1;

	/**
	 * btn_StatusSure is reassigned for every status row inflated, so while the last row is handled
	 * it refers to that row's button, the only one that can get a listener.
	 */
	private Button																						btn_submit, btn_refresh,btn_StatusSure;
	private String ddid																					= null;
	private LinearLayout																				ll_res_add, ll_order_res_title, ll_order_opt_title;
	private ScrollView																					scrollView;
	private TextView																					tv_OrderNo															=null, tv_CompanyName =null, tv_order_Date=null;
	private LayoutInflater																				inflater;
	private Creator																						creator;
	/**
	 * DDStatus of the last loaded detail, compared as a string against fixed codes in every
	 * role-specific branch, so a detail must be loaded before any confirm path runs.
	 */
	private String status																				=null;
	private OrderOptDown2UpAlertDialog													menuWindow;
	private PassWordAlertDialog																			dialog_psw;
	private LinearLayout ll_orderInfo																		=null;
	private OrderStatusAlertDialog order_dialog;
	/**
	 * Stays -1 until the first detail reply arrives; set in setInfoValue before the status rows
	 * and dialog are built, because both switch on it.
	 */
	private int isSeller																				=-1;
	/**
	 * Filled per status by initBuyerDiaLog or initSellerDiaLog and handed to
	 * SFH_JieSuan_DetailActivity; keys are overwritten, not cleared, on each reload.
	 */
	private Bundle resBundle																			=null;
	/**
	 * Starts as an empty Intent so getStringExtra("value") yields null before any result;
	 * onActivityResult replaces it, and its "value" extra becomes SetInfo for several statuses.
	 */
	private Intent valueIntent																			=null;
	/**
	 * Two fixed decimals with at least one integer digit: 1500 gives "1500.00", 0.5 gives "0.50".
	 */
	private DecimalFormat df																			=new DecimalFormat("#0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderdetail_weiwancheng_opt);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The detail is requested on every resume, so returning from the settlement or HTML
			// screens reloads the page.
			ddid = getIntent().getExtras().getString("ddid");
			HshjNotCompleteOrderDetail(ddid, TOKEN_GETDETAIL);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// dialog is an inherited field; the confirm dialog's sure and return listeners are
		// attached later, in initDiaLog, on each detail load.
		dialog = new WarningAlertDialog(this);
		creator = new DingDanWeiWanChengCreator(this);
		dialog_psw=new PassWordAlertDialog(this);
		dialog_psw.setonSureButtonListener(this);
		order_dialog = new OrderStatusAlertDialog(this);
		inflater = LayoutInflater.from(this);
		resBundle=new Bundle();
		valueIntent=new Intent();
		initView();
		initListener();
	}

	private void initView() {
		btn_submit = (Button) findViewById(R.id.submit);
		btn_back.setVisibility(View.VISIBLE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Order matters: initBaseOrderView looks up btn_opt and btn_refresh, which initResLiner
		// and setDefaultValue then use.
		initBaseOrderView();	
		initResView();
		initTitleView();
		initResLiner();
		setDefaultValue();
	}
	
	private void initBaseOrderView(){
		tv_order_Date=(TextView)findViewById(R.id.order_Date);
		tv_CompanyName= (TextView)findViewById(R.id.CompanyName);
		tv_OrderNo=(TextView)findViewById(R.id.OrderNo);
		ll_orderInfo=(LinearLayout)findViewById(R.id.ll_orderInfo);
		tv_title=(TextView)findViewById(R.id.titleaname);
		// The title depends on the "status" extra, which the caller must supply; any value other
		// than TYPE_WEIWANCHENG gets the completed-order title.
		if(getIntent().getExtras().getString("status").equals(OrderGuanLiListFragment.TYPE_WEIWANCHENG)){
			tv_title.setText(getResources().getString(R.string.weiwanchengorder));
		}else{
			tv_title.setText(getResources().getString(R.string.yiwanchengorder));
		}
		btn_opt=(Button)findViewById(R.id.opt);
		btn_refresh=(Button)findViewById(R.id.refresh);
	}
	
	private void initResView() {
		ll_res_add = (LinearLayout) findViewById(R.id.res_add);
	}

	private void initTitleView() {
		ll_order_res_title = (LinearLayout) findViewById(R.id.order_restitle);
		ll_order_opt_title = (LinearLayout) findViewById(R.id.order_opttitel);
	}

	private void initResLiner() {
		btn_opt.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}
	
	private void setInfoValue(JSONObject json) throws JSONException, UnsupportedEncodingException {
		// isSeller must be set first because initOrderStatusValue and initDiaLog both branch on
		// it.
		isSeller=json.getInt("IsSeller");
		initBaseViewValue(json);
		creator.setViewValue(ll_res_add, json2Map(json));
		status=json.getString("DDStatus");
		initOrderStatusValue(json.getJSONArray("ExecuteStatusList"),status);
		initDiaLog(json);
	}
	
	/**
	 * Only three keys are passed on to creator: the quantity string as sent, TotalMoney
	 * reformatted through df (99.9 becomes "99.90"), and the raw Resources array.
	 */
	private Map<String, Object> json2Map(JSONObject json) throws JSONException{
		Map<String, Object> map = new HashMap<String, Object>();
			map.put("TotalShuLiang", json.getString("TotalShuLiang"));
			map.put("TotalMoney", df.format(json.getDouble("TotalMoney")));
			map.put("Resources",json.getJSONArray("Resources"));
		return map;
	}
	
	private void initOrderStatusValue(JSONArray arr,String status) throws JSONException, UnsupportedEncodingException{
		// Old rows are removed first so a refresh or a post-submit reload does not stack
		// duplicates.
		ll_orderInfo.removeAllViews();
		JSONObject json= null;
		for(int i=0;i<arr.length();i++){
			json=arr.getJSONObject(i);
			// Only the final entry is flagged as last; with three steps, indexes 0 and 1 get false
			// and index 2 gets true, so only the newest step can offer a button.
			if(i==arr.length()-1){
				initStatusView(json,status,true);
			}else{
				initStatusView(json,status,false);
			}
		}
	}
	
	@SuppressLint("InflateParams") 
    private void initStatusView(JSONObject json,String status,boolean isLast) throws JSONException, UnsupportedEncodingException{
		View view = inflater.inflate(R.layout.item_orderstatus_layout, null);
		// Rows carry their own lower-case isSeller key, separate from the top-level IsSeller; a
		// value of 2 greys the row.
		if(json.getInt("isSeller")==2){
			view.setBackgroundColor(getResources().getColor(R.color.gary));
		}
		final TextView tv_orderInfo=(TextView)view.findViewById(R.id.orderinfo);
		// The button must be looked up before solveBtn runs, since showBuyerBtn and showSellerBtn
		// act on this field.
		btn_StatusSure=(Button)view.findViewById(R.id.order_sure);
		setStatusView(tv_orderInfo,json,solveBtn(status, isLast));
		ll_orderInfo.addView(view);
	}
	
	private boolean solveBtn(String status,boolean isLast){
		return showBtn(status,isLast);
	}

	
	/**
	 * Returns true only when the row is last and the current status is one the current role may
	 * act on; for any other isSeller it returns false and touches no button.
	 */
	private boolean showBtn(String status,boolean isLast){
		boolean flag = false;
		
		switch (isSeller) {
		case BUYER:
			flag= showBuyerBtn(status,isLast);
			break;
		case SELLER:
			flag= showSellerBtn(status,isLast);
			break;

		default:
			break;
		}
		
		return flag;
	}
	
	// 买家可以点击的按钮
	private boolean showBuyerBtn(String status,boolean isLast){
		// These buyer codes must stay in step with setBuyerInfo, initBuyerDiaLog and the
		// settlement check in onClick; on no match the button is left untouched.
		boolean flag=false;
		if(isLast){

			if(status.equals("1001")|| //支付预付款
					status.equals("1013")|| //收货
					status.equals("1022")|| //收货
					status.equals("1032")|| //结算
					status.equals("1041")||
					status.equals("1043")||  //结算
					status.equals("1052")){ //收款
				btn_StatusSure.setOnClickListener(this);
				btn_StatusSure.setVisibility(View.VISIBLE);
				flag=true;
			}
		}
		return flag;

	}
	
	 // 卖家可以点击的按钮 
	private boolean showSellerBtn(String status,boolean isLast){
		// These seller codes must stay in step with setSellerInfo, initSellerDiaLog and the
		// settlement check in onClick; on no match the button is left untouched.
		boolean  flag=false;
		if(isLast){

			if(status.equals("1002")|| //收款
					status.equals("1011")|| //理货预约
					status.equals("1012")|| //结算
					status.equals("1021")|| //结算
					status.equals("1031")|| //结算
					status.equals("1042")|| //支付尾款
					status.equals("1044")|| //收款
					status.equals("1051")){ //开票
				btn_StatusSure.setOnClickListener(this); 
				btn_StatusSure.setVisibility(View.VISIBLE);
				flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * Missing or JSON-null fields become a single space via filterNull. The row carrying the
	 * action button shows only Field1Text, which also becomes order_dialog's title; other rows
	 * show all four fields joined.
	 */
	private void setStatusView(TextView orderInfo,JSONObject value,boolean canShowDialog) throws JSONException, UnsupportedEncodingException{
		String Field1Text	=value.isNull("Field1Text")?null:value.getString("Field1Text");
		String Field2Text	=value.isNull("Field2Text")?null:value.getString("Field2Text");
		String Field3Text	=value.isNull("Field3Text")?null:value.getString("Field3Text");
		String Field4Text	=value.isNull("Field4Text")?null:value.getString("Field4Text");
	
		Field1Text=filterNull(Field1Text);
		Field2Text=filterNull(Field2Text);
		Field3Text=filterNull(Field3Text);
		Field4Text=filterNull(Field4Text);
	
		if(canShowDialog){
			orderInfo.setText(Field1Text);
			order_dialog.setTitle(Field1Text);
		}else{
			orderInfo.setText(Field1Text+Field2Text+Field3Text+Field4Text);
			
		}
		
	}
	
	private String filterNull(String info) throws UnsupportedEncodingException{
		// Non-null text goes through wu.decode2String and gets a trailing space; null gives " ",
		// so four null fields join to four spaces.
		return info != null ? wu.decode2String(info)+" " : " ";
	}
	
	
	private void initBaseViewValue(JSONObject json) throws UnsupportedEncodingException, JSONException {
		// Only the company name goes through wu.decode2String; the date and order number are shown
		// as sent.
		tv_CompanyName.setText(wu.decode2String(json.getString("CompanyName")));
		tv_order_Date.setText(json.getString("Date"));
		tv_OrderNo.setText(json.getString("OrderNo"));
	}
	
	
	private void initListener() {
		btn_submit.setOnClickListener(this);
		btn_opt.setOnClickListener(this);
		// Acts only on move events; returning false lets the ScrollView still scroll normally.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			/**
			 * 第一个参数v 传入所监听的view
			 */
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						int scrollY = v.getScrollY(); // 滚动距离
						int height = v.getHeight(); // ScrollView控件的高度
						int height1 = ll_res_add.getHeight();
						int height2 = scrollView.getChildAt(0).getMeasuredHeight();
						// The sticky title depends on scroll position against ll_res_add's height:
						// with a height of 800, scrollY 0 hides both, 300 shows the resource title
						// and 900 shows the operation title.
						if (scrollY == 0) { // 滑动距离为0，则为最顶端；
							ll_order_res_title.setVisibility(View.GONE);
							ll_order_opt_title.setVisibility(View.GONE);
						} else if (scrollY < height1) { // 第一个商品title分界处
							ll_order_res_title.setVisibility(View.VISIBLE);
							ll_order_opt_title.setVisibility(View.GONE);
						} else if (scrollY >= height1) { // 第二个商品title分界处
							ll_order_opt_title.setVisibility(View.VISIBLE);
							ll_order_res_title.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
	}
	
	private void setDefaultValue(){
		btn_opt.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.VISIBLE);
	}

	private void HshjNotCompleteOrderDetail(String id, String token) throws UnsupportedEncodingException, JSONException {
		// params is a shared map also used for confirmation, so it is cleared to drop keys such as
		// Passwd or SetInfo left from the previous request.
		params.clear();
		params.put("mod", "ZoneAppOrder");
		params.put("action", "ZoneAppNotCompleteOrderDetail");
		// User info is read from the "info_user" entry on each call, and getUser().getHshjMid()
		// supplies ZoneMid.
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
		params.put("Mode", pu.getProperty("Mode"));
		params.put("DDId", id);
		// The token comes back in onTaskComplete to choose between a plain load and a refresh with
		// a message.
		httpRequestHelper.sendHTData2Server(this, token,params,true);
	}
	
	// 确认未完成订单状态
	private void HshjConfirmNotCompleteOrder(String password, String opt, String status) throws UnsupportedEncodingException, JSONException {
		// Guards run in order and each one returns without sending: blank password, a SetInfo of
		// "-1" from the seller invoicing checks, then an invoice number with special characters.
		if(password.trim().length()==0){
			wu.showMsg_By_String("输入密码");
			return;
		}
		// setInfocreator runs again below when the request is built, rereading order_dialog and
		// valueIntent at send time.
		if(setInfocreator(status)!=null){
			if(setInfocreator(status).equals("-1")){
				return;
			}
		}
		if(!filterFaPiaoNo(order_dialog.getFaPiaoNo()))
			return;
		// The dialog is dismissed only after all checks pass, so rejected input leaves it open for
		// correction.
		order_dialog.dismiss();
		params.clear();
		params.put("mod", "ZoneAppOrder");
		params.put("action", "ZoneAppConfirmNotCompleteOrder");
		params.put("DDId", ddid);
		params.put("DDStatus", status);
		params.put("SetInfo",setInfocreator(status));
		// Operator is "1" from the sure button or result code 1, and "2" from the return button or
		// result code 2.
		params.put("Operator", opt);
		Log.e(TAG, "此时的数据"+params.toString());
		// Only the MD5 hash of the password is sent; TOKEN_SUBMIT makes onTaskComplete show the
		// server message and reload the detail on success.
		params.put("Passwd", EncryptionUtil.md5(password));
		httpRequestHelper.sendHTData2Server(this,TOKEN_SUBMIT,params,true);
	}
	
	/**
	 * The check runs for every status, not only invoicing. A single matching character rejects:
	 * "AB-123" passes because the ASCII hyphen is not in the class, "AB.123" fails on the dot, and
	 * an empty string passes.
	 */
	private boolean filterFaPiaoNo(String fapiaoString){
		boolean flag=true;
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
        Pattern p =  Pattern.compile(regEx);    
        Matcher m = p.matcher(fapiaoString);        
        if(m.find()){
        	wu.showMsg_By_String("发票号码中不能含有特殊字符!");
        	flag=false;
        }
        return flag;
	}
	
	// 确认状态信息,为null表示无设置字段
	private String setInfocreator(String status) throws JSONException, UnsupportedEncodingException{
		String setInfo=null;
		switch (isSeller) {
		case BUYER:
			setInfo= setBuyerInfo(status);
			break;
		case SELLER:
			setInfo= setSellerInfo(status);
			break;
		default:
			break;
		}
		
		return setInfo;
	}
	
	/**
	 * For 1001 SetInfo is a JSON object holding the dialog's date; for 1013 and 1022 it is the
	 * "value" extra returned by the settlement screen; the remaining codes send no SetInfo.
	 */
	private String setBuyerInfo(String status) throws JSONException{
		
		String info =null;
		JSONObject json = new JSONObject();
		if(status.equals("1001")){ //预付款
			json.put("PayOutYuFuKuanDate", order_dialog.getDate());
			info=json.toString();
		}else if(status.equals("1013")){ //收货
			info=valueIntent.getStringExtra("value");
		}else if(status.equals("1022")){ //收货
			info=valueIntent.getStringExtra("value");
		}else if(status.equals("1032")){ //结算
			
		}else if(status.equals("1041")){
			
		}else if(status.equals("1043")){ //结算
			
		}else if(status.equals("1052")){ //收款
			
		}
		return info;
	}

	/**
	 * 1002 and 1011 send a JSON object holding the dialog's date under different keys, 1012, 1021
	 * and 1031 send the settlement screen's "value" extra, 1051 sends invoice data, and the rest
	 * send none.
	 */
	private String setSellerInfo(String status) throws JSONException, UnsupportedEncodingException{
		String info =null;
		JSONObject json = new JSONObject();
		if(status.equals("1002")){ //收款
			json.put("PayInYuFuKuanDate", order_dialog.getDate());
			info=json.toString();
		}else if(status.equals("1011")){ //理货预约
			json.put("PaiChanDate", order_dialog.getDate());
			info=json.toString();
		}else if(status.equals("1012")){ //结算
			info=valueIntent.getStringExtra("value");
		}else if(status.equals("1021")){ //结算
			info=valueIntent.getStringExtra("value");
		}else if(status.equals("1031")){ //结算
			info=valueIntent.getStringExtra("value");
		}else if(status.equals("1042")){ //尾款
			
		}else if(status.equals("1044")){ //收款
			
		}else if(status.equals("1051")){ //开票
			// Both invoice fields must be non-empty; on failure a message is shown and "-1" is
			// returned so the caller stops.
			if(order_dialog.getFaPiaoJinE().equals("")){
				wu.showMsg_By_String("请输入开票金额");
				info = "-1";
				return info;
			}
			if(order_dialog.getFaPiaoNo().equals("")){
				wu.showMsg_By_String("请输入发票号");
				info = "-1";
				return info;
			}
			json.put("KaiPiaoMoney", order_dialog.getFaPiaoJinE());
			json.put("KaiFaPiao", order_dialog.getFaPiaoNo());
			// org.json escapes forward slashes, so an invoice number "12/34" serializes as
			// "12\/34"; removing backslashes restores "12/34" in SetInfo.
			info=json.toString().replace("\\", "");	

		}
		return  info;
	}

	/**
	 * Listeners are reattached on each load; the role decides which setup runs, and other isSeller
	 * values leave order_dialog as it was.
	 */
	private void initDiaLog(JSONObject json) throws JSONException, UnsupportedEncodingException{
		order_dialog.setonSureButtonListener(this);
		order_dialog.setonTuiHuiButtonListener(this);
		switch (isSeller) {
		case BUYER:
			initBuyerDiaLog(json);
			break;
		case SELLER:
			initSellerDiaLog(json);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes that go through SFH_JieSuan_DetailActivity (1012, 1021, 1031) only store the full
	 * detail JSON and, for two of them, a date label in resBundle; the others set order_dialog's
	 * prompt and visible parts.
	 */
	private void initSellerDiaLog(JSONObject json) throws JSONException, UnsupportedEncodingException{
		
		if(status.equals("1002")){ //收款
			order_dialog.setDateTitle("日期");
			order_dialog.setPSDMsg("请输入支付密码");
			order_dialog.setInfo("预付款收款金额是:"+json.getString("YuFuKuan")+"元");
			order_dialog.setShow(true, true, false, false);
		}else if(status.equals("1011")){ //理货预约
			order_dialog.setDateTitle("排产日期");
			order_dialog.setPSDMsg("请输入交易密码");
			order_dialog.setShow(false, true, false, false);
		}else if(status.equals("1012")){ //结算
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_DATETITLE, "入库日期:"); 
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
		}else if(status.equals("1021")){ //结算
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_DATETITLE, "发货日期:");
		}else if(status.equals("1031")){ //结算
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
		}else if(status.equals("1042")){ //结算
			order_dialog.setPSDMsg("请输入支付密码");
			// WeiKuan is shown as its absolute value, so -88.5 reads as "88.50"; for 1044 the raw
			// string is shown unformatted.
			order_dialog.setInfo("退款金额是:"+df.format(Math.abs(json.getDouble("WeiKuan")))+"元");
			order_dialog.setShow(true, false, false, false);
		}else if(status.equals("1044")){ //收款
			order_dialog.setPSDMsg("请输入支付密码");
			order_dialog.setInfo("收款金额是:"+json.getString("WeiKuan")+"元");
			order_dialog.setShow(true, false, false, false);
		}else if(status.equals("1051")){ //开票
			// The invoice amount is prefilled from NextExecuteStatus.value formatted by df, and
			// the invoice number starts empty for the seller to enter.
			order_dialog.setFaPiao("", df.format(json.getJSONObject("NextExecuteStatus").getDouble("value")));
			order_dialog.setPSDMsg("请输入交易密码");
			order_dialog.setShow(false, false, false, true);
		}
	}
	
	/**
	 * 1013, 1022 and 1032 only prepare resBundle for the settlement screen; the others configure
	 * order_dialog, with 1041, 1043 and 1052 using the six-flag setShow.
	 */
	private void initBuyerDiaLog(JSONObject json) throws JSONException, UnsupportedEncodingException{
		
		if(status.equals("1001")){ //预付款
			order_dialog.setDateTitle("日期");
			order_dialog.setShow(true, true, false, false);
			order_dialog.setPSDMsg("请输入支付密码");
			order_dialog.setInfo("预付款金额是:"+json.getString("YuFuKuan")+"元");
		}else if(status.equals("1013")){ //收货
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_DATETITLE, "提货日期:");
		}else if(status.equals("1022")){ //收货
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_DATETITLE, "收货日期:");
		}else if(status.equals("1032")){ //结算
			resBundle.putString(SFH_JieSuan_DetailActivity.BUNDLE_RES, json.toString());
		}else if(status.equals("1041")){ //结算
			order_dialog.setPSDMsg("请输入支付密码");
			order_dialog.setInfo("退款金额是:"+df.format(Math.abs(json.getDouble("WeiKuan")))+"元");
			order_dialog.setShow(true, false, false, false, false, false);
		}else if(status.equals("1043")){ //结算
			order_dialog.setPSDMsg("请输入支付密码");
			order_dialog.setShow(true, false, false, false, false, false);
			order_dialog.setInfo("付款金额是:"+json.getString("WeiKuan")+"元");
		}else if(status.equals("1052")){ //收款
			order_dialog.setPSDMsg("请输入交易密码");
			order_dialog.setGuanLiYuanValue(json.getJSONObject("ManageInfo"));
			JSONObject fapiaojson= json.getJSONObject("NextExecuteStatus");
			// Buyer 1052 shows the invoice number and amount taken from NextExecuteStatus value2
			// and value.
			order_dialog.setFaPiao("发票号是:"+fapiaojson.getString("value2"),"收票金额是:"+fapiaojson.getString("value"));
			order_dialog.setShow(false, false, false, false, true, true);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			// One handler serves the page buttons, the status-row button and the pop-up menu's
			// items, since the menu gets this activity as its listener.
			switch (v.getId()) {
			case R.id.submit:
				dialog_psw.showDialog();
				break;
			// 操作菜单弹框中的选项
			case R.id.hetong:
				// Menu items dismiss menuWindow after launching, which relies on the opt button
				// having created it.
				jump2Html(HTMLActivity.TYPE_HETONG);
				menuWindow.dismiss();
				break;
			case R.id.fahuodan:
				jump2Html(HTMLActivity.TYPE_HUODAN);
				menuWindow.dismiss();
				break;
			case R.id.chakanorder:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ddid", ddid);
				bundle.putString("title", "订单详情");
				intent.putExtras(bundle);
				intent.setClass(this, OrderDetailOpt_WeiQueRenActivity.class);
				startActivity(intent);
				menuWindow.dismiss();
				break;
			case R.id.order_sure:
				// These role and status pairs hand off to SFH_JieSuan_DetailActivity with
				// resBundle under request code 1, and the reply arrives in onActivityResult; every
				// other actionable status opens order_dialog instead.
				if(isSeller==SELLER &&(status.equals("1031")||status.equals("1021")||status.equals("1012"))){
					Intent intent1 = new Intent();
					intent1.setClass(this, SFH_JieSuan_DetailActivity.class);
					intent1.putExtras(resBundle);
					startActivityForResult(intent1, 1);
					break;
				}
				if(isSeller==BUYER &&(status.equals("1013")||status.equals("1022")||status.equals("1032"))){
					Intent intent1 = new Intent();
					intent1.setClass(this, SFH_JieSuan_DetailActivity.class);
					intent1.putExtras(resBundle);
					startActivityForResult(intent1, 1);
					break;
				}
				order_dialog.showDialog();
				
				break;
			case R.id.refresh:
				HshjNotCompleteOrderDetail(ddid, TOKEN_REFRESH);
				break;
			case R.id.opt:
				// A new menu is built on each press, replacing the previous menuWindow reference.
				menuWindow = new OrderOptDown2UpAlertDialog(
						OrderDetailOpt_WeiWanChengActivity.this,
						OrderDetailOpt_WeiWanChengActivity.this);
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is kept even when no confirmation follows, so a later setInfocreator reads the most
		// recent result's "value" extra.
		valueIntent=data;
		try {
			// Result code 1 confirms and 2 returns, mirroring order_dialog's sure and return
			// buttons; any other code sends nothing.
			if(resultCode==1){
				HshjConfirmNotCompleteOrder(data.getStringExtra(SFH_JieSuan_DetailActivity.BUNDLE_PSD), "1", status);
			}else if(resultCode==2){
				HshjConfirmNotCompleteOrder(data.getStringExtra(SFH_JieSuan_DetailActivity.BUNDLE_PSD), "2", status);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void jump2Html(String type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The order id goes under "DDId", and type is the HTMLActivity constant chosen by the menu
		// item.
		bundle.putString("DDId", ddid);
		bundle.putString(HTMLActivity.TYPE, type);
		intent.putExtras(bundle);
		intent.setClass(this, HTMLActivity.class);
		startActivity(intent);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		try {
			// A null result shows a fixed resource string; a Success other than 1 shows the
			// server's Message.
			if (result != null) {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_SUBMIT)) {
						wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
						// After a successful submit the detail is reloaded with TOKEN_GETDETAIL,
						// so rows, button and dialog reflect the new status without the refresh
						// message.
						HshjNotCompleteOrderDetail(ddid, TOKEN_GETDETAIL);
					}else if (token.equals(TOKEN_GETDETAIL)) {
						setInfoValue(result.getJSONObject("Results"));
					} else if (token.equals(TOKEN_REFRESH)) {
						setInfoValue(result.getJSONObject("Results"));
						wu.showMsg_By_String(getString(R.string.shujugengxinchenggong));
					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
				}
			} else {
				wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSureclick(View v) {
		// Only the status_sure view confirms, with operator "1" and the password typed into
		// order_dialog; other ids do nothing.
		switch (v.getId()) {
		case R.id.status_sure:
			try {      
				HshjConfirmNotCompleteOrder(order_dialog.getPSD(), "1", status);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTuiHuiclick(View v) {
		try {
			HshjConfirmNotCompleteOrder(order_dialog.getPSD(), "2", status);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
