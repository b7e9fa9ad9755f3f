/*
 * Caches a row's text views plus the two EditText fields for quantity and price.
 */
package com.dorsara.www.model;

import android.widget.EditText;
import android.widget.TextView;

final class ShouHuoJieSuanHolderView{
	TextView tv_Name;
	TextView tv_Dim;
	TextView tv_MPa;
	TextView tv_XinCengWeight;
	EditText tv_ShuLiang;
	EditText tv_Price;
}
