/*
 * Lists the zone's product pages. onCreateView sets the host title, attaches an anonymous adapter
 * showing each product's decoded Name and starts the request. onTaskComplete puts the Results
 * array into the adapter on success or shows the decoded server message. A tap opens HTMLActivity
 * with the tapped product's JSON.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.activity.HTMLActivity;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品介绍：专区的产品页列表，点一个用网页打开。
 */
public class ChanPinJieShaoFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, AdapterView.OnItemClickListener {
	private static final String TOKEN_PRODUCT = "getproduct";
	private ListView listView;
	private SpinerPopBaseAdpater adapter;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chanpinjieshao, null);
		// The title bar belongs to HomeActivity.
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.chanpinjieshao));
		listView = (ListView) view.findViewById(R.id.chanpin_listview);
		adapter = new SpinerPopBaseAdpater(getActivity(), R.layout.item_chanpin_row) {
			/** 产品行：产品名称 */
			@Override
			protected void bindView(View row, JSONObject item) {
				setText(row, R.id.chanpin_name, decode(item, "Name"));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list is fetched on every onCreateView, so coming back from the back stack reloads
		// it.
		getProductList();
		return view;
	}

	private void getProductList() {
		params.clear();
		params.put("mod", "ZoneAppInfo");
		params.put("action", "ZoneAppGetProductList");
		// ZoneMid comes from the HandInfo singleton, not from the stored login.
		params.put("ZoneMid", handinfo.getZoneMid());
		httpRequestHelper.sendHTData2Server(this, TOKEN_PRODUCT, params, true);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		try {
			if (result != null) {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_PRODUCT)) {
						// setResults replaces the rows; a null or absent Results empties the list.
						adapter.setResults(result);
					}
				} else {
					// Failure text is the server's decoded Message; if it is absent, the
					// JSONException is only logged.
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
		// HTMLActivity reads the page path from the product's "URL".
		Intent intent = new Intent();
		// TYPE tells HTMLActivity which kind of page to open, and the whole product object travels
		// as a JSON string under json.
		intent.putExtra(HTMLActivity.TYPE, HTMLActivity.TYPE_PRODCUT);
		intent.putExtra("json", json.toString());
		intent.setClass(getActivity(), HTMLActivity.class);
		startActivity(intent);
	}
}
