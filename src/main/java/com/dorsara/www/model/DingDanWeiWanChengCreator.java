/*
 * Shows a summary row of total quantity and money, plus one inflated item view for each element of
 * a JSON resources array, and converts maps to and from JSON with the filtered wu scheme.
 * setViewValue fills the totals, then rebuilds the resdetial container, decoding each element
 * through deCodeBase64 before binding it. init refreshes the shared holder from the given view and
 * creates cu on first use.
 */
package com.dorsara.www.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.tools.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanWeiWanChengCreator extends Creator {
	private List<Map<String, Object>> list = null;
	private Map<String, Object> map = null;
	private OrderWeiWanChengHolderView holder;
	/**
	 * Shared across instances and filled once; id, DetailId, Price, ShuLiang and sdid stay raw,
	 * and every other key goes through wu.
	 */
	private static ArrayList<String> filters = new ArrayList<String>();
	private CommonUtils cu;
	private LayoutInflater mInflater;

	public DingDanWeiWanChengCreator(Context cxt) {
		super(cxt);
		if (filters.isEmpty()) {
			filters.add("id");
			filters.add("DetailId");
			filters.add("Price");
			filters.add("ShuLiang");
			filters.add("sdid");
		}
		// initResItemValue uses this inflater to create each resource item.
		mInflater = LayoutInflater.from(cxt);
	}

	@Override
	public List<Map<String, Object>> getViewValue(List<View> views) {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < views.size(); i++) {
			list.add(getSingleViewValue(views.get(i)));
		}
		return list;
	}

	@Override
	public void setViewValue(View view, Map<String, Object> map) {
		init(view);
		holder.tv_TotalShuLiang.setText("" + map.get("TotalShuLiang"));
		holder.tv_TotalMoney.setText(""+map.get("TotalMoney"));
		try {
			// Resources must already be a JSONArray object; a decoding error is only printed, the
			// items added before it stay, and the tag is still set afterwards.
			initResItem(holder.ll_resdetial,(JSONArray)map.get("Resources"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.setTag(map.get("sdid"));
	}

	@Override
	public Map<String, Object> getSingleViewValue(View childView) {
		init(childView);
		return map;
	}

	@Override
	public Map<String, Object> deCodeBase64(JSONObject json)
			throws JSONException, UnsupportedEncodingException {
		// Filtered keys keep their raw string, and all other keys are decoded by wu.
		Iterator<String> it = json.keys();
		Map<String, Object> map = new HashMap<String, Object>();
		while (it.hasNext()) {
			// 获得key
			String key = it.next();
			if (!filters.contains(key)) {
				map.put(key, wu.decode2String(json.getString(key)));
			} else {
				map.put(key, json.getString(key));
			}
		}
		return map;
	}

	@Override
	public JSONObject enCodeBase64(Map<String, Object> map)
			throws JSONException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			if (!filters.contains(key)) {
				json.put(entry.getKey(),
						wu.encodeString2Base("" + entry.getValue()));
			} else {
				json.put(entry.getKey(), entry.getValue());
			}
		}
		return json;
	}

	@Override
	public JSONArray Views2JsonArrs(List<View> views, Boolean isBase)
			throws UnsupportedEncodingException, JSONException {
		JSONArray arrs = new JSONArray();
		JSONObject json;
		for (View view : views) {
			if (isBase) {
				json = enCodeBase64(getSingleViewValue(view));
			} else {
				// cu is read before getSingleViewValue is evaluated, so an earlier init must have
				// created it.
				json = cu.map2Json(getSingleViewValue(view));
			}
			arrs.put(json);
		}
		Log.e("XinCaiGouCreator", arrs.toString());
		return arrs;
	}

	@Override
	public void setEditAble(View view, boolean isEdit) {
		super.setEditAble(view, isEdit);
	}

	private void init(View convertView) {
		if (cu == null) {
			cu = CommonUtils.newInstance();
		}
		holder = new OrderWeiWanChengHolderView();
		holder.tv_TotalShuLiang = (TextView) convertView
				.findViewById(R.id.TotalShuLiang);
		holder.tv_TotalMoney = (TextView) convertView
				.findViewById(R.id.TotalMoney);
		holder.ll_resdetial = (LinearLayout) convertView
				.findViewById(R.id.resdetial);
	}

	private void initResItem(ViewGroup parentView,JSONArray res_arr) throws JSONException, UnsupportedEncodingException {
		// Clearing first stops a reused view from collecting items from an earlier bind; an empty
		// array leaves the container empty.
		parentView.removeAllViews();
		for (int j = 0; j < res_arr.length(); j++) {
			JSONObject json = res_arr.getJSONObject(j);
			parentView.addView(initResItemValue(json)) ;
		}
	}

	private View initResItemValue(JSONObject json) throws UnsupportedEncodingException, JSONException {
		Map<String, Object>map = deCodeBase64(json);
		
		// Inflating with a null parent means the item root's layout parameters are not applied
		// against the container.
		View res_view = mInflater.inflate(R.layout.item_dingdan_res, null);
		TextView tv_pinming= (TextView) res_view.findViewById(R.id.pinming);
		TextView tv_dim = (TextView) res_view.findViewById(R.id.dim);
		TextView tv_mpa = (TextView) res_view.findViewById(R.id.mpa);
		TextView tv_XinCengWeight = (TextView) res_view.findViewById(R.id.XinCengWeight);


		// A missing key appears as the text null.
		tv_pinming.setText(""+map.get("pinming"));
		tv_dim.setText(""+map.get("dim"));
		tv_mpa.setText(""+map.get("mpa"));
		tv_XinCengWeight.setText(""+map.get("XinCengWeight"));
		return res_view ;
	}
}
