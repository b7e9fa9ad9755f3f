/*
 * Holds the sure, cancel and TuiHui click callback interfaces that the extending dialogs call from
 * their button handlers.
 */
package com.dorsara.www.dialog;

import android.view.View;

public class BaseDaiLog {
	public interface OnSureButtonListener {
		void onSureclick(View v);

	}

	public interface OnCancelButtonListener {
		void onCancellick(View v);

	}
	
	public interface OnTuiHuiButtonListener {
		void onTuiHuiclick(View v);

	}

}
