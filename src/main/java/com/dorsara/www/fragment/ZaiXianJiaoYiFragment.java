/*
 * Paged list of the zone's products for sale, built on PageListFragment with a fixed resource
 * query and no extra filter. Rows show the product fields, most of them decoded, with a dash for
 * an empty zinc weight. A tap without a valid login opens LoginActivity. Otherwise it opens
 * CaiGouAcitivity with the product JSON plus any extras the host activity was started with.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.activity.CaiGouAcitivity;
import com.dorsara.www.activity.LoginActivity;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;

import org.json.JSONObject;

/**
 * 在线交易：专区在售的钢丝产品；点一个产品进入采购（未登录先登录）。
 */
public class ZaiXianJiaoYiFragment extends PageListFragment {
	private static final String ZAIXIANJIAOYI = "在线交易";

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zaixianjiaoyi, null);
		// The title bar belongs to HomeActivity.
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);
		tv_title.setText(ZAIXIANJIAOYI);
		initList(view, R.id.zaixianjiaoyi_listview, new SpinerPopBaseAdpater(getActivity(),
				R.layout.item_product_row) {
			/** 产品行：品名、公称直径、强度级别、锌层重量、单价 */
			@Override
			protected void bindView(View row, JSONObject item) {
				String xinceng = decode(item, "XinCengWeight");
				setText(row, R.id.product_pinming, decode(item, "pinming"));
				setText(row, R.id.product_price, "单价：" + item.optString("Price"));
				setText(row, R.id.product_dim, "公称直径：" + decode(item, "dim"));
				setText(row, R.id.product_mpa, "强度级别：" + decode(item, "mpa"));
				// An empty decoded XinCengWeight shows as 锌层重量：-.
				setText(row, R.id.product_xinceng, "锌层重量：" + (xinceng.length() == 0 ? "-" : xinceng));
			}
		});
		// Loads on every view creation; page keeps its value, so a recreated view reloads the page
		// last shown.
		getData(page);
		return view;
	}

	@Override
	protected void putParams() {
		params.put("mod", "HshjResource");
		params.put("action", "HshjGetResourceList");
	}

	@Override
	protected void onRowClick(JSONObject json) {
		Intent intent = new Intent();
		// isNeedLogin rereads the stored login, so a login finished in the meantime lets the next
		// tap through.
		if (isNeedLogin()) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		// HomeActivity's intent carries "restore" after the purchase form's "butong" action; the
		// form then keeps its rows and adds this product.
		Bundle extras = getActivity().getIntent().getExtras();
		// The extras are copied into a new Bundle, so adding the product keys leaves the host's
		// intent unchanged.
		Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
		// As the server sent it: XinCaiGouFragment decodes it.
		bundle.putString(XinCaiGouFragment.BUNDLE_VALUE, json.toString());
		bundle.putString(XinCaiGouFragment.BUNDLE_ORIGIN, XinCaiGouFragment.ORIGIN_TYPE_0);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CaiGouAcitivity.class);
		startActivity(intent);
	}
}
