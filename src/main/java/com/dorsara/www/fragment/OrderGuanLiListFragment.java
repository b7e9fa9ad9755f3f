/*
 * Paged order list for one status type, built on PageListFragment. putParams adds the order query
 * with the logged-in member's HshjMid and the current type, and rows show number, company, date
 * and total. The type comes from setType or the Type argument and defaults to unconfirmed.
 * onResume reloads the current page, setType restarts from page 1, and a tap opens the detail
 * screen that matches the type.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsara.www.R;
import com.dorsara.www.activity.OrderDetailOpt_WeiQueRenActivity;
import com.dorsara.www.activity.OrderDetailOpt_WeiWanChengActivity;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;

import org.json.JSONObject;

/**
 * 订单列表：Type "1" 未确认、"2" 未完成、"3" 已完成。
 */
public class OrderGuanLiListFragment extends PageListFragment {
	/**
	 * Sent to the server as Type and also used to pick the detail screen.
	 */
	public static final String TYPE_WEIQUEREN = "1";
	public static final String TYPE_WEIWANCHENG = "2";
	public static final String TYPE_YIWANCHENG = "3";
	private String type = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A type set through setType before the fragment was added wins over the argument.
		Bundle bundle = getArguments();
		if (type == null && bundle != null) {
			type = bundle.getString("Type");
		}
		if (type == null) {
			// With neither an argument nor setType, the list shows unconfirmed orders.
			type = TYPE_WEIQUEREN;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderguanli_list, null);
		// initList stores the adapter, and setType treats a non-null adapter as proof that the
		// view exists.
		initList(view, R.id.orderguanli_listview, new SpinerPopBaseAdpater(getActivity(),
				R.layout.item_order_row) {
			/** 订单行：订单号、公司名称、日期、总金额 */
			@Override
			protected void bindView(View row, JSONObject item) {
				// OrderNo, Date and TotalMoney are shown as sent; only CompanyName is decoded.
				setText(row, R.id.order_no, "订单号：" + item.optString("OrderNo"));
				setText(row, R.id.order_date, item.optString("Date"));
				setText(row, R.id.order_company, decode(item, "CompanyName"));
				// A missing TotalMoney shows as 总金额：元.
				setText(row, R.id.order_money, "总金额：" + item.optString("TotalMoney") + "元");
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from an order's detail reloads the current page: the order may have moved.
		getData(page);
	}

	/** 切换订单类型并从第一页重新加载 */
	public void setType(String type) {
		this.type = type;
		// Paging state is reset, so the new type is read from its first page and pull-up is
		// allowed again.
		page = 1;
		isLastPage = false;
		// Before onCreateView there is nothing to fill; onResume loads then.
		if (adapter != null) {
			getData(page);
		}
	}

	@Override
	protected void putParams() {
		params.put("mod", "ZoneAppOrder");
		params.put("action", "ZoneAppGetOrderList");
		// Requires a stored login: permanentSavedObject, read in onCreate, must be non-null here.
		params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
		params.put("Type", type);
	}

	/**
	 * Called for every page shown, including an empty first page.
	 */
	@Override
	protected void onPageLoaded() {
		wu.showMsg_By_String(getResources().getString(
				R.string.shujugengxinchenggong));
	}

	@Override
	protected void onRowClick(JSONObject json) {
		Intent intent = new Intent();
		// Both detail screens get the order's id under ddid; only the screen for types 2 and 3
		// also gets the type as status.
		intent.putExtra("ddid", json.optString("id"));
		if (TYPE_WEIQUEREN.equals(type)) {
			intent.setClass(getActivity(), OrderDetailOpt_WeiQueRenActivity.class);
		} else {
			intent.putExtra("status", type);
			intent.setClass(getActivity(), OrderDetailOpt_WeiWanChengActivity.class);
		}
		startActivity(intent);
	}
}
