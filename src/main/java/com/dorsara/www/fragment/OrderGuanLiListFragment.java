package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsara.www.R;
import com.dorsara.www.activity.OrderDetailOpt_WeiQueRenActivity;
import com.dorsara.www.activity.OrderDetailOpt_WeiWanChengActivity;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.tools.MyRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表：Type "1" 未确认、"2" 未完成、"3" 已完成，每页50条，下拉上一页，上拉下一页。
 */
public class OrderGuanLiListFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TOKEN_DATA = "getdata";
	public static final String TYPE_WEIQUEREN = "1";
	public static final String TYPE_WEIWANCHENG = "2";
	public static final String TYPE_YIWANCHENG = "3";
	private static final int RECORDS = 50;
	private PullToRefreshListView pullToRefresh;
	private ListView listView = null;
	private OrderAdapter adapter;
	private String type = null;
	private int page = 1;// 当前页
	private boolean isLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A type set through setType before the fragment was added wins over the argument.
		Bundle bundle = getArguments();
		if (type == null && bundle != null) {
			type = bundle.getString("Type");
		}
		if (type == null) {
			type = TYPE_WEIQUEREN;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderguanli_list, null);
		pullToRefresh = (PullToRefreshListView) view
				.findViewById(R.id.orderguanli_listview);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(this);
		listView = pullToRefresh.getRefreshableView();
		listView.setOnItemClickListener(this);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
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
		page = 1;
		isLastPage = false;
		// Before onCreateView there is nothing to fill; onResume loads then.
		if (adapter != null) {
			getData(page);
		}
	}

	private void getData(int page_no) {
		if (permanentSavedObject == null) {
			permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		}
		params.clear();
		params.put("mod", "ZoneAppOrder");
		params.put("action", "ZoneAppGetOrderList");
		params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
		params.put("Type", type);
		params.put("Page", String.valueOf(page_no));
		params.put("Records", String.valueOf(RECORDS));
		httpRequestHelper.sendHTData2Server(this, TOKEN_DATA, params, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (page > 1)
			page--;
		getData(page);
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isLastPage) {
			wu.showMsg_By_ID("arrive_buttom");
		} else {
			page++;
			getData(page);
		}
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		// The reply may come after the user left this tab.
		if (!isAdded()) {
			return;
		}
		try {
			if (result != null) {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_DATA)) {
						JSONArray arrs = result.isNull("Results") ? new JSONArray()
								: result.getJSONArray("Results");
						// An empty page after the first keeps the rows shown and steps back.
						if (arrs.length() == 0 && page > 1) {
							page--;
							isLastPage = true;
							wu.showMsg_By_ID("arrive_buttom");
							return;
						}
						wu.showMsg_By_String(getResources().getString(
								R.string.shujugengxinchenggong));
						isLastPage = arrs.length() < RECORDS;
						adapter.setData(arrs);
						adapter.notifyDataSetChanged();
					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
				}
			} else {
				wu.showMsg_By_String(getResources().getString(
						R.string.jiekouwenti));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Index 0 of the list is the pull-to-refresh header, hence position - 1.
		int index = position - 1;
		if (index < 0 || index >= adapter.getCount()) {
			return;
		}
		JSONObject json = adapter.getItem(index);
		Intent intent = new Intent();
		intent.putExtra("ddid", json.optString("id"));
		if (TYPE_WEIQUEREN.equals(type)) {
			intent.setClass(getActivity(), OrderDetailOpt_WeiQueRenActivity.class);
		} else {
			intent.putExtra("status", type);
			intent.setClass(getActivity(), OrderDetailOpt_WeiWanChengActivity.class);
		}
		startActivity(intent);
	}

	/** 订单行：订单号、公司名称、日期、总金额 */
	private class OrderAdapter extends BaseAdapter {
		private JSONArray list = new JSONArray();

		public void setData(JSONArray arrs) {
			list = arrs == null ? new JSONArray() : arrs;
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return list.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order_row, parent, false);
			}
			JSONObject json = getItem(position);
			String company = json.optString("CompanyName");
			try {
				company = wu.decode2String(company);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			((TextView) convertView.findViewById(R.id.order_no)).setText("订单号："
					+ json.optString("OrderNo"));
			((TextView) convertView.findViewById(R.id.order_date)).setText(json
					.optString("Date"));
			((TextView) convertView.findViewById(R.id.order_company)).setText(company);
			((TextView) convertView.findViewById(R.id.order_money)).setText("总金额："
					+ json.optString("TotalMoney") + "元");
			return convertView;
		}
	}
}
