/*
 * Holds references to one row's field views; the price view is typed as EditText and the rest as
 * TextView.
 */
package com.dorsara.www.model;

import android.widget.EditText;
import android.widget.TextView;

final class HolderView{
	TextView tv_Name;
	TextView tv_Dim;
	TextView tv_MPa;
	TextView tv_XinCengWeight;
	TextView tv_ShuLiang;
	EditText tv_Price;
	TextView tv_BaoZhuangFangShi,tv_BaoZhuangFangShi2;
}
