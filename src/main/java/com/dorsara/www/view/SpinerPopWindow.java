/*
 * Behaves exactly like PopWindow; only the type name differs.
 */
package com.dorsara.www.view;

import android.content.Context;

/**
 * 注册等界面用的下拉选择框，即 PopWindow。
 */
public class SpinerPopWindow extends PopWindow {

	public SpinerPopWindow(Context context) {
		super(context);
	}
}
