/*
 * Caches the field views of one order row, including the price title that DingDanWeiQueRenCreator
 * turns red.
 */
package com.dorsara.www.model;

import android.widget.TextView;

final class OrderHolderView{
	TextView tv_Name;
	TextView tv_Dim;
	TextView tv_MPa;
	TextView tv_XinCengWeight;
	TextView tv_ShuLiang;
	TextView tv_Price;
	TextView tv_BaoZhuangFangShi;
	TextView tv_price_title;
}
