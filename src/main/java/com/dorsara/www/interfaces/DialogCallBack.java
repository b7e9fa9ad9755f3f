/*
 * Confirmation callback carrying the entered values as a map, together with the view that
 * triggered it.
 */
package com.dorsara.www.interfaces;

import android.view.View;

import java.util.Map;

/**
 * 对话框确定后把输入的值交给调用者。
 */
public interface DialogCallBack {
	void callback(Map<String, Object> map, View v);
}
