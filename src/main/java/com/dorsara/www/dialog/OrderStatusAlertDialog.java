/*
 * Shows an order-status dialog set up by the caller. Callers first store the title, text, invoice
 * values, admin JSON and section flags, then call showDialog, which fills in the layout, binds
 * those values and wires the clicks. The setters only store fields, so they must run before
 * showDialog; the getters read the views and need showDialog to have run. Tapping either date view
 * opens a date picker that writes into it. Sure, TuiHui and cancel forward to the optional
 * BaseDaiLog callbacks, and the call button asks for confirmation before dialing the admin's
 * mobile.
 */
package com.dorsara.www.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.tools.CommonUtils;
import com.dorsara.www.tools.DateTimePickDialogUtil;
import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusAlertDialog extends BaseDaiLog implements android.view.View.OnClickListener {
	private  Context context;
	private  String title,datetitle;
	private  String pswInfo = null;
	private  String statusinfo, fapiao, fapiaojine;
	/**
	 * Each flag can only make its section VISIBLE in initWhichShow; a false flag leaves the
	 * section as the layout defines it.
	 */
	private  boolean isInfoShow, isDateShow, isPeiSongShow,
			isFaPiaoShow, isTuiHuiShow, isCaiGouShow;

	private  Button btn_cancel, btn_sure,btn_tuihui,btn_call;
	private  TextView tv_title,tv_statuinfo,tv_date,tv_psw_msg,tv_peisongdate,tv_fapiaojine,tv_fapiaono,tv_guanliyuanname,tv_datetitle;
	private  EditText et_status_psw,et_fapiaojine,et_fapiaono;
	private  LinearLayout ll_date,ll_peisong,ll_fapiao,ll_tuihui,ll_caigoufapiao;
	private Dialog dialog;
	private  Window window;
	private WieghtUtils wu;
	private CommonUtils cu;
	
	private  OnSureButtonListener sureListener;
	private  OnCancelButtonListener cancelListener;
	private  OnTuiHuiButtonListener tuihuiListener;
	private  DateTimePickDialogUtil dtpd;
	private  SimpleDateFormat format;
	/**
	 * Admin record read by the keys ARealName and Mobile; while it is null the admin label is left
	 * untouched.
	 */
	private JSONObject json;


	@SuppressLint("SimpleDateFormat")
	public OrderStatusAlertDialog(Context context) {
		this.context=context;
		if (dialog == null) {
			dialog = new Dialog(context);
			dtpd =new DateTimePickDialogUtil((Activity) context, "yyyy-MM-dd");
			
			wu=WieghtUtils.getInstanceWieght();
			cu=CommonUtils.newInstance();
		}
		// Same pattern as the picker, so the default text for today and a picked date share one
		// format.
		format=new SimpleDateFormat("yyyy-MM-dd");

	}

	public OrderStatusAlertDialog showDialog() {
		dialog.show();

		// 获取Dialog的Window
		window = dialog.getWindow();
		// 获取Window的LayoutParams
		WindowManager.LayoutParams attrs = window.getAttributes();
		window.getDecorView().setPadding(10, 10, 10, 10);
		WindowManager m = window.getWindowManager();
		window.setGravity(Gravity.CENTER);
		
		// On a 1080x1920 display the window comes to 756 by 1152 pixels: 0.7 and 0.6 of the
		// screen, truncated by the int cast.
		Display d = m.getDefaultDisplay();
		// 设置宽高
		attrs.width=(int) (d.getWidth()*0.7);
		attrs.height=(int) (d.getHeight()*0.6);
		window.setAttributes(attrs);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Each showDialog sets the layout again and re-reads the stored fields, so values changed
		// between calls appear on the next show.
		window.setContentView(R.layout.dialog_orderstatus_layout);
		// A missing admin name or mobile shows empty. An encoding error is only logged; the dialog
		// stays open, but the listeners and section visibility set after that point are not applied.
		try {
			init(window);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * The section helpers must look up their views before initListener and initWhichShow run,
	 * because those two use the fields the helpers fill; calling them earlier would hit null
	 * views.
	 */
	private void init(Window v) throws UnsupportedEncodingException, JSONException {
		 tv_title = (TextView) v.findViewById(R.id.statustitle);
		 tv_statuinfo = (TextView) v.findViewById(R.id.statusinfo);
		
		tv_title.setText(title);
		tv_statuinfo.setText(statusinfo);
		
		et_status_psw = (EditText) v.findViewById(R.id.status_psw);
		
		 tv_psw_msg = (TextView) v.findViewById(R.id.psw_msg);
		tv_psw_msg.setText(pswInfo);
		 btn_cancel = (Button) v.findViewById(R.id.status_cancle);
		 btn_sure = (Button) v.findViewById(R.id.status_sure);
		 
		 initFaPiaoView(v);
		 initPeiSongView(v);
		 initDateView(v);
		 initGuanLiYuan(v);
		initListener();
		initWhichShow();

	}

	/**
	 * The invoice amount goes into both the editable field and the read-only caigou label. The
	 * invoice number is only written into the read-only label.
	 */
	private void initFaPiaoView(Window v) {
		ll_fapiao=(LinearLayout) v.findViewById(R.id.fapiao);
		
		et_fapiaojine = (EditText) v.findViewById(R.id.fapiaojine);
		et_fapiaono= (EditText) v.findViewById(R.id.fapiaono);
		
		
		 et_fapiaojine.setText(fapiaojine);
		 
		  ll_caigoufapiao=(LinearLayout) v.findViewById(R.id.caigoufapiao);	
		  tv_fapiaojine = (TextView) v.findViewById(R.id.caigoufapiaojine);
		  tv_fapiaono= (TextView) v.findViewById(R.id.caigoufapiaono);
		tv_fapiaojine.setText(fapiaojine);
		tv_fapiaono.setText(fapiao);
		
	}

	/**
	 * The delivery date starts as today and is overwritten when the user picks a date.
	 */
	private void initPeiSongView(Window v) {

		ll_peisong=(LinearLayout) v.findViewById(R.id.peisong);
		
		
		tv_peisongdate = (TextView) v.findViewById(R.id.peisongdate);
		
		
		tv_peisongdate.setText(format.format(new Date()));
	}
	/**
	 * Only looks up views here; the admin name text is filled in by initDateView, which looks up
	 * the same guanliyuanname view again.
	 */
	private void initGuanLiYuan(Window v){
		ll_tuihui=(LinearLayout) v.findViewById(R.id.tuihui);
		tv_guanliyuanname = (TextView) v.findViewById(R.id.guanliyuanname);
		btn_tuihui=(Button) v.findViewById(R.id.status_tuihui);
		btn_call=(Button) v.findViewById(R.id.call);
		
		
	}
	/**
	 * The admin label is the decoded real name followed by the mobile in parentheses: name X and
	 * mobile 123 give X(123). decode2String's UnsupportedEncodingException propagates up to
	 * showDialog.
	 */
	private void initDateView(Window v) throws UnsupportedEncodingException, JSONException {
		ll_date=(LinearLayout) v.findViewById(R.id.date);	
		 tv_datetitle = (TextView) v.findViewById(R.id.datetitle);
		 tv_date = (TextView) v.findViewById(R.id.statusdate);
		  tv_guanliyuanname=(TextView) v.findViewById(R.id.guanliyuanname);
		 
		tv_datetitle.setText(datetitle);
		tv_date.setText(format.format(new Date()));
		if (json!=null) {
		 tv_guanliyuanname.setText(wu.decode2String(json.optString("ARealName"))+"("+json.optString("Mobile")+")");
	}
	
	}

	/**
	 * Only turns sections on, never off, so a section with a false flag stays hidden only if the
	 * layout hides it. isTuiHuiShow reveals both the TuiHui row and its button.
	 */
	private void initWhichShow() {
		if (isDateShow) {
			ll_date.setVisibility(View.VISIBLE);
			

		}
		if (isFaPiaoShow) {
			ll_fapiao.setVisibility(View.VISIBLE);	
		}
		if (isInfoShow) {
			tv_statuinfo.setVisibility(View.VISIBLE);
				
		}
		if (isPeiSongShow) {
			ll_peisong.setVisibility(View.VISIBLE);
		
		}
		if (isTuiHuiShow) {
			ll_tuihui.setVisibility(View.VISIBLE);
			btn_tuihui.setVisibility(View.VISIBLE);
		}
		if (isCaiGouShow) {
			ll_caigoufapiao.setVisibility(View.VISIBLE);
		}
		

		
	}

	/**
	 * Every clickable view goes to this class's onClick, which dispatches by view id.
	 */
	private void initListener() {
	 btn_sure.setOnClickListener(this);
	 btn_cancel.setOnClickListener(this);
	 tv_date.setOnClickListener(this);
	 tv_peisongdate.setOnClickListener(this);
	 btn_call.setOnClickListener(this);
	 btn_tuihui.setOnClickListener(this);
		
	}

	public  void setTitle(String title) {
		this.title=title;


	}
	public  void setDateTitle(String dateTitle) {
		this.datetitle=dateTitle;

	}
	public  void setInfo(String statusinfo) {
		this.statusinfo=statusinfo;

	}

	/**
	 * Returns the statusdate text as shown, either today or the picked date, and logs it on each
	 * read.
	 */
	public  String getDate() {
		Log.e("日期是", ""+tv_date.getText());
		return tv_date.getText()+"";
	}

	public  String getPeiSongDate() {
		return tv_peisongdate.getText()+"";
	}

	public   String getFaPiaoJinE() {
		return et_fapiaojine.getText()+"";
	}

	/**
	 * Unlike the other getters, this returns an empty string before showDialog instead of reading
	 * a missing view.
	 */
	public  String getFaPiaoNo() {
		String fapiao="";
		if (et_fapiaono!=null) {
			fapiao=et_fapiaono.getText()+"";
		}
		return fapiao;
	}

	public  String getPSD() {
		return et_status_psw.getText()+"";
	}

	/**
	 * Stored and shown under the password field on the next showDialog; it does not change a
	 * dialog that is already open.
	 */
	public   void setPSDMsg(String pswMsg) {
		this.pswInfo = pswMsg;

	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Both date views share one picker, which writes its result into whichever view was
		// tapped.
		case R.id.statusdate:
			dtpd.setTargetView(v, null);
			dtpd.showTime();
			
			break;
		case R.id.peisongdate:
			
			dtpd.setTargetView(v, null);
			dtpd.showTime();
			break;
		case R.id.status_sure:
			if (sureListener!=null) {
				sureListener.onSureclick(v);
			}
			
			break;
		case R.id.status_tuihui:
			if (tuihuiListener!=null) {
				tuihuiListener.onTuiHuiclick(v);
			}
			
			break;
			
		// Cancel always closes the dialog after its callback, while sure and TuiHui leave it open
		// for their listener to close.
		case R.id.status_cancle:
			if (cancelListener!=null) {
				cancelListener.onCancellick(v);
			}
			
			dismiss();
			break;
		// A JSON or encoding error is only logged, and no call prompt is shown.
		case R.id.call:
			try {
				call(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		
	}

	/**
	 * Builds a confirmation prompt titled with the decoded admin name and showing the mobile.
	 * getString throws JSONException when ARealName or Mobile is absent. Confirming starts
	 * ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
	 */
	private void call(final JSONObject json) throws UnsupportedEncodingException, JSONException {
		AlertDialog.Builder b = new AlertDialog.Builder(context)
		.setTitle("是否拨打"+wu.decode2String(json.getString("ARealName")))
		.setMessage(json.getString("Mobile"));
		
		b.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent;
				try {
					//用intent启动拨打电话
					intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+json.getString("Mobile")));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		b.show();
		
	} 
	/**
	 * The four-flag overload does not touch isTuiHuiShow or isCaiGouShow, so their earlier values
	 * stay in place.
	 */
	public void setShow(boolean isInfoShow, boolean isDateShow,
			boolean isPeiSongShow, boolean isFaPiaoShow, boolean isTuiHuiShow,
			boolean isCaiGouShow) {
		setShow( isInfoShow,  isDateShow,
				 isPeiSongShow,  isFaPiaoShow);
		this.isTuiHuiShow = isTuiHuiShow;
		this.isCaiGouShow = isCaiGouShow;
	}


public void setShow(boolean isInfoShow, boolean isDateShow,
			boolean isPeiSongShow, boolean isFaPiaoShow) {
		this.isInfoShow = isInfoShow;
		this.isDateShow = isDateShow;
		this.isPeiSongShow = isPeiSongShow;
		this.isFaPiaoShow = isFaPiaoShow;
	}
	/**
	 * Argument order is invoice number first, amount second.
	 */
	public void setFaPiao(String fapiao,String fapianjine) {
		this.fapiaojine=fapianjine;
		this.fapiao=fapiao;
	}

	
	/**
	 * Dialog.cancel also dismisses the dialog, after firing its cancel callback.
	 */
	public void dismiss() {
		this.dialog.cancel();
	}


	public  void setonSureButtonListener(
			OnSureButtonListener listener) {
		this.sureListener = listener;

	}

	public  void setonCancelButtonListener(
			OnCancelButtonListener listener) {
		this.cancelListener = listener;

	}

	public  void setonTuiHuiButtonListener(
			OnTuiHuiButtonListener listener) {
		this.tuihuiListener = listener;

	}


	/**
	 * Must be set before showDialog to fill the admin label, and before the call button is tapped.
	 */
	public void setGuanLiYuanValue(JSONObject json) {
		this.json = json;
	}



}
