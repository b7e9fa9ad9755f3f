/*
 * DialogFragment whose AlertDialog lists the current strings; tapping one passes that string and
 * the stored trigger view to the listener, then dismisses. onCreateDialog reads the list when the
 * dialog is built, so setList must come before show for new items to appear. The show override
 * keeps repeated taps from adding the fragment twice.
 */
package com.dorsara.www.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 从列表中选一项的对话框（省份、企业类型）。选中的名称连同触发的view交给监听者，然后关闭。
 * 同一个实例反复使用：每次show前设置监听者、view和列表。
 */
public class AlterDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private OnMyAlterDialogListener listener;
	private View view;
	/**
	 * Never null: setList replaces null with an empty list, which gives a dialog with no items.
	 */
	private List<String> list = new ArrayList<String>();

	public interface OnMyAlterDialogListener {
		void getChoosePosition(View view, String name);
	}

	public void setOnMyAlterDialogListener(OnMyAlterDialogListener listener) {
		this.listener = listener;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setList(List<String> list) {
		// The list is kept by reference, so later changes by the caller appear the next time the
		// dialog is built.
		this.list = list == null ? new ArrayList<String>() : list;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A second tap while the dialog is up would add the same fragment twice; the pending add
		// is run at once so that isAdded() already answers for the next tap.
		if (isAdded()) {
			return;
		}
		super.show(manager, tag);
		manager.executePendingTransactions();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("请选择")
				.setItems(list.toArray(new String[list.size()]), this)
				.setNegativeButton("取消", null).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button has a null listener, so only item taps reach here; the bounds check
		// covers a list that changed after the dialog was built.
		if (listener != null && which >= 0 && which < list.size()) {
			listener.getChoosePosition(view, list.get(which));
		}
		// Dismiss runs even when no listener is set, so a tap always closes the dialog.
		dismiss();
	}
}
