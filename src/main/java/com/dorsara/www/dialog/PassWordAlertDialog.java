/*
 * Shows a centered password dialog with sure and cancel buttons. showDialog sizes the window, sets
 * the layout and wires the buttons. Either button fires its optional callback and then closes the
 * dialog. setMsg, setTitle and getPassWord work on the views directly, so they need showDialog to
 * have run first.
 */
package com.dorsara.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsara.www.R;

public class PassWordAlertDialog extends BaseDaiLog implements android.view.View.OnClickListener {
	
	private  Button btn_cancel, btn_sure;
	private  TextView tv_msg,tv_title;
	private  EditText et_psw;
	private Dialog dialog;
	private  Window window;
	
	private  OnSureButtonListener sureListener;
	private  OnCancelButtonListener cancelListener;


	public PassWordAlertDialog(Context context) {
		if (dialog == null) {
			dialog = new Dialog(context);
		
		}

	}

	public PassWordAlertDialog showDialog() {
		dialog.show();

		// 获取Dialog的Window
		window = dialog.getWindow();
		// 获取Window的LayoutParams
		WindowManager.LayoutParams attrs = window.getAttributes();
		window.getDecorView().setPadding(10, 10, 10, 10);
		WindowManager m = window.getWindowManager();
		window.setGravity(Gravity.CENTER);
		
		// Sized to 70% of the display width and 60% of its height, the same way as the order
		// status dialog.
		Display d = m.getDefaultDisplay();
		// 设置宽高
		attrs.width=(int) (d.getWidth()*0.7);
		attrs.height=(int) (d.getHeight()*0.6);
		window.setAttributes(attrs);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.dialog_password_layout);
		init(window);
		return this;
	}

	private void init(Window v) {
		 btn_cancel = (Button) v.findViewById(R.id.psw_cancle);
		 btn_sure = (Button) v.findViewById(R.id.psw_sure);
		 tv_msg = (TextView) v.findViewById(R.id.msg);
		 tv_title = (TextView) v.findViewById(R.id.title);
		 
		 
		 btn_sure.setOnClickListener(this);
		 btn_cancel.setOnClickListener(this);
		 et_psw = (EditText) v.findViewById(R.id.psw);
		 
		

	}



	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any click that is not the sure button
		// counts as cancel.
		if (v.getId()==btn_sure.getId()) {
			if (this.sureListener != null) {
				this.sureListener.onSureclick(v);
			}
		}else{
			if (this.cancelListener != null) {
				this.cancelListener.onCancellick(v);
			}
				
		}
		// Runs after the callback, so the listener still sees the typed text, and the dialog
		// closes even when no listener is set.
		dialog.cancel();
		
		
	}

	/**
	 * tv_msg is only assigned in init, so calling this before showDialog throws
	 * NullPointerException.
	 */
	public  void setMsg(String msg) {
		tv_msg.setText(msg);
		
	}
	public  void setTitle(String title) {
		tv_title.setText(title);
		
	}

	public  void dismiss() {
		dialog.cancel();
	}
	/**
	 * Returns the typed text as a String, or an empty string when nothing was typed.
	 */
	public  String getPassWord(){
		return et_psw.getText()+"";
		
	}

	public  void setonSureButtonListener(
			OnSureButtonListener listener) {
		this.sureListener = listener;

	}

	public  void setonCancelButtonListener(
			OnCancelButtonListener listener) {
		this.cancelListener = listener;

	}



}
