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

import com.dorsara.www.R;
import com.dorsara.www.activity.HTMLActivity;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品介绍：专区的产品页列表，点一个用网页打开。
 */
public class ChanPinJieShaoFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, AdapterView.OnItemClickListener {
	private static final String TOKEN_PRODUCT = "getproduct";
	private ListView listView;
	private ChanPinAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chanpinjieshao, null);
		// The title bar belongs to HomeActivity.
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.chanpinjieshao));
		listView = (ListView) view.findViewById(R.id.chanpin_listview);
		adapter = new ChanPinAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getProductList();
		return view;
	}

	private void getProductList() {
		params.clear();
		params.put("mod", "ZoneAppInfo");
		params.put("action", "ZoneAppGetProductList");
		params.put("ZoneMid", handinfo.getZoneMid());
		httpRequestHelper.sendHTData2Server(this, TOKEN_PRODUCT, params, true);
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
					if (token.equals(TOKEN_PRODUCT)) {
						adapter.setData(result.isNull("Results") ? new JSONArray()
								: result.getJSONArray("Results"));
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
		// A plain ListView: no header row, so position is the adapter's.
		JSONObject json = adapter.getItem(position);
		if (json == null) {
			return;
		}
		// HTMLActivity reads the page path from the product's "URL".
		Intent intent = new Intent();
		intent.putExtra(HTMLActivity.TYPE, HTMLActivity.TYPE_PRODCUT);
		intent.putExtra("json", json.toString());
		intent.setClass(getActivity(), HTMLActivity.class);
		startActivity(intent);
	}

	/** 产品行：产品名称 */
	private class ChanPinAdapter extends BaseAdapter {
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
						R.layout.item_chanpin_row, parent, false);
			}
			String name = getItem(position).optString("Name");
			try {
				name = wu.decode2String(name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			((TextView) convertView.findViewById(R.id.chanpin_name)).setText(name);
			return convertView;
		}
	}
}
