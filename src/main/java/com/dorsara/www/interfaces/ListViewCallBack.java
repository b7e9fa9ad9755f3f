/*
 * Selection callback that receives the target view and the chosen row's data as a plain Object.
 */
package com.dorsara.www.interfaces;

import android.view.View;

/**
 * 下拉列表选中一行后回调：view 为目标控件，data 为该行的数据。
 */
public interface ListViewCallBack {
	void callback(View view, Object data);
}
