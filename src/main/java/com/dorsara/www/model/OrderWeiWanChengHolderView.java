/*
 * Caches the totals views and the container that DingDanWeiWanChengCreator fills with resource
 * items.
 */
package com.dorsara.www.model;

import android.widget.LinearLayout;
import android.widget.TextView;

final class OrderWeiWanChengHolderView{
	public LinearLayout ll_resdetial;
	public TextView tv_TotalShuLiang;
	public TextView tv_TotalMoney;
}
