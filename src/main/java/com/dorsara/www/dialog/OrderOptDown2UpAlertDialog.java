/*
 * Builds a full-width popup with three order actions and a cancel button. The caller's listener
 * handles the three actions, and cancel only dismisses. The constructor already dims the host
 * activity window to 0.7 alpha, not the later show call. The dismiss listener sets it back to 1,
 * so build this popup only right before showing it.
 */
package com.dorsara.www.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorsara.www.R;

public class OrderOptDown2UpAlertDialog extends PopupWindow {
	private View mMenuView;
	private Button btn_hetong, btn_fahuodan, btn_chakanorder,btn_cancel;

	/**
	 * context must be an Activity because its window alpha is changed here and restored on
	 * dismiss.
	 */
	public OrderOptDown2UpAlertDialog(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.dialog_order_popwindow_down_to_up, null);

		btn_hetong = (Button) mMenuView.findViewById(R.id.hetong);
		btn_fahuodan = (Button) mMenuView.findViewById(R.id.fahuodan);
		btn_chakanorder = (Button) mMenuView.findViewById(R.id.chakanorder);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// Cancel is handled here and never reaches itemsOnClick, so the caller only ever sees the
		// three action buttons.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		// 设置按钮监听
		btn_hetong.setOnClickListener(itemsOnClick);
		// One shared listener serves all three buttons, so the caller tells them apart by the
		// clicked view's id (hetong, fahuodan, chakanorder).
		btn_fahuodan.setOnClickListener(itemsOnClick);
		btn_chakanorder.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// ARGB 0xb0000000 is black at alpha 176 of 255, drawn behind the popup content.
		this.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);
		// 拦截弹出框上的触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes any touch that reaches the content view without being
				// handled by a button.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});

		// 实现ondismiss监听
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.7 dim set in the constructor, whichever way the popup was closed.
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});
	}
}
