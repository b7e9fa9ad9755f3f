/*
 * Opens a DatePickerDialog and writes the chosen day into a target TextView using one
 * SimpleDateFormat pattern. Call setTargetView first, then showTime. The dialog starts from the
 * given initial text, then the target's current text, then today. The result is written back
 * through the same format, so the shown text always matches the pattern.
 */
package com.dorsara.www.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择：选中的日期按 pattern（如 yyyy-MM-dd、yyyy-MM）写进目标控件。
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final SimpleDateFormat format;
	private View targetView;
	private String initDate;

	public DateTimePickDialogUtil(Activity activity, String pattern) {
		this.activity = activity;
		this.format = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing makes a month of 13 fail instead of rolling into the next year, so
		// showTime falls back to today.
		this.format.setLenient(false);
	}

	/** 把今天按 pattern 写进 tv */
	public void setSingleTime(TextView tv) {
		tv.setText(format.format(new Date()));
	}

	/**
	 * @param v 选中后写入的控件
	 * @param initDate 打开时显示的日期（按 pattern）；null 时取控件上的文字，再不行取今天
	 */
	public void setTargetView(View v, String initDate) {
		this.targetView = v;
		this.initDate = initDate;
	}

	/** 打开日期选择框 */
	public void showTime() {
		Calendar calendar = Calendar.getInstance();
		String text = initDate;
		if (text == null && targetView instanceof TextView) {
			text = ((TextView) targetView).getText().toString();
		}
		if (text != null && text.trim().length() > 0) {
			try {
				calendar.setTime(format.parse(text.trim()));
			} catch (ParseException e) {
				// Text that doesn't match the pattern, such as a hint, opens the dialog on today.
				calendar = Calendar.getInstance();
			}
		}
		// The target is captured now, so a later setTargetView call before the user picks does not
		// redirect this dialog's result.
		final View target = targetView;
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar chosen = Calendar.getInstance();
				// clear() drops the current time of day, so only the picked day is formatted.
				// monthOfYear is zero-based like Calendar.MONTH, so it passes straight through.
				// With a yyyy-MM pattern, the day is dropped on output.
				chosen.clear();
				chosen.set(year, monthOfYear, dayOfMonth);
				if (target instanceof TextView) {
					((TextView) target).setText(format.format(chosen.getTime()));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
