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
import com.dorsara.www.activity.CaiGouAcitivity;
import com.dorsara.www.activity.LoginActivity;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.MyRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线交易：专区在售的钢丝产品，每页50条；点一个产品进入采购（未登录先登录）。
 */
public class ZaiXianJiaoYiFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TOKEN_DATA = "getdata";
	private static final String ZAIXIANJIAOYI = "在线交易";
	private static final int RECORDS = 50;
	private PullToRefreshListView pullToRefresh;
	private ListView listView = null;
	private ProductAdapter adapter;
	private int page = 1;// 当前页
	private boolean isLastPage = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zaixianjiaoyi, null);
		// The title bar belongs to HomeActivity.
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);
		tv_title.setText(ZAIXIANJIAOYI);
		pullToRefresh = (PullToRefreshListView) view
				.findViewById(R.id.zaixianjiaoyi_listview);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(this);
		listView = pullToRefresh.getRefreshableView();
		listView.setOnItemClickListener(this);
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
		getData(page);
		return view;
	}

	private void getData(int page_no) {
		params.clear();
		params.put("mod", "HshjResource");
		params.put("action", "HshjGetResourceList");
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
		Intent intent = new Intent();
		if (isNeedLogin()) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		// HomeActivity's intent carries "restore" after the purchase form's "butong" action; the
		// form then keeps its rows and adds this product.
		Bundle extras = getActivity().getIntent().getExtras();
		Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
		// As the server sent it: XinCaiGouFragment decodes it.
		bundle.putString(XinCaiGouFragment.BUNDLE_VALUE, adapter.getItem(index).toString());
		bundle.putString(XinCaiGouFragment.BUNDLE_ORIGIN, XinCaiGouFragment.ORIGIN_TYPE_0);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CaiGouAcitivity.class);
		startActivity(intent);
	}

	private String decode(JSONObject json, String key) {
		String text = json.optString(key);
		try {
			return wu.decode2String(text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	/** 产品行：品名、公称直径、强度级别、锌层重量、单价 */
	private class ProductAdapter extends BaseAdapter {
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
						R.layout.item_product_row, parent, false);
			}
			JSONObject json = getItem(position);
			String xinceng = decode(json, "XinCengWeight");
			((TextView) convertView.findViewById(R.id.product_pinming)).setText(decode(json,
					"pinming"));
			((TextView) convertView.findViewById(R.id.product_price)).setText("单价："
					+ json.optString("Price"));
			((TextView) convertView.findViewById(R.id.product_dim)).setText("公称直径："
					+ decode(json, "dim"));
			((TextView) convertView.findViewById(R.id.product_mpa)).setText("强度级别："
					+ decode(json, "mpa"));
			((TextView) convertView.findViewById(R.id.product_xinceng)).setText("锌层重量："
					+ (xinceng.length() == 0 ? "-" : xinceng));
			return convertView;
		}
	}
}
