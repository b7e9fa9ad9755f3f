/*
 * A password prompt built on PassWordAlertDialog. Its sure-button listener puts the typed password
 * under "psd" and passes that map, with the clicked view, to the callback set by setCallBack. With
 * no callback set, a press does nothing here.
 */
package com.dorsara.www.view;

import android.content.Context;
import android.view.View;

import com.dorsara.www.dialog.PassWordAlertDialog;
import com.dorsara.www.interfaces.DialogCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入密码的对话框：确定时把 {"psd": 输入的密码} 交给 setCallBack 设的回调。
 */
public class AlertDialog_PSW extends PassWordAlertDialog {
	private DialogCallBack callBack;

	public AlertDialog_PSW(Context context) {
		super(context);
		setonSureButtonListener(new OnSureButtonListener() {
			@Override
			public void onSureclick(View v) {
				// The callback is read at click time, so setCallBack may come after construction.
				if (callBack != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("psd", getPassWord());
					callBack.callback(map, v);
				}
			}
		});
	}

	public void setCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}
}
