/*
 * Wraps an untitled Dialog built from one fixed layout; the constructor finds the message, input
 * and button views once and sends both button clicks to onClick. Callers set the message and the
 * sure listener and call showDialog. They may then call showET to reveal the input and read it
 * back with getNameValue, and they close the dialog themselves through dismiss after handling
 * sure.
 */
package com.dorsara.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsara.www.R;

/**
 * 简易提示对话框：一段提示文字，可选的一个输入框，确定和取消。
 * 确定只调用监听，由调用者决定何时关闭；取消直接关闭。
 */
public class WarningAlertDialog extends BaseDaiLog implements View.OnClickListener {
	private final Dialog dialog;
	private final TextView tv_msg;
	private final EditText et_input;
	private final Button btn_sure, btn_cancel;
	private OnSureButtonListener sureListener;

	public WarningAlertDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.core_dialog_warning);
		tv_msg = (TextView) dialog.findViewById(R.id.core_warning_msg);
		et_input = (EditText) dialog.findViewById(R.id.core_warning_input);
		btn_sure = (Button) dialog.findViewById(R.id.core_warning_sure);
		btn_cancel = (Button) dialog.findViewById(R.id.core_warning_cancel);
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * 显示对话框；输入框先隐藏并清空，要输入时在之后调用 showET。
	 */
	public WarningAlertDialog showDialog() {
		// The input is reset on every show, so text or a hint from an earlier show of this
		// instance does not carry over.
		et_input.setText("");
		et_input.setHint(null);
		et_input.setVisibility(View.GONE);
		dialog.show();
		// The window is sized after show; the width is 80% of the screen width, e.g. 1080 px gives
		// 864 px, and the height wraps the content.
		Window window = dialog.getWindow();
		if (window != null) {
			int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}

	/**
	 * 显示输入框，hint 为提示文字（可为 null）。
	 */
	public void showET(String hint) {
		et_input.setHint(hint);
		et_input.setVisibility(View.VISIBLE);
		// Focus moves to the input so typing goes there.
		et_input.requestFocus();
	}

	/**
	 * @return 输入框中的文字
	 */
	public String getNameValue() {
		return et_input.getText().toString();
	}

	public void setonSureButtonListener(OnSureButtonListener listener) {
		this.sureListener = listener;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the sure button, which here means cancel, closes the dialog; with no
		// listener set, sure does nothing at all.
		if (v == btn_sure) {
			if (sureListener != null) {
				sureListener.onSureclick(v);
			}
		} else {
			dialog.dismiss();
		}
	}
}
