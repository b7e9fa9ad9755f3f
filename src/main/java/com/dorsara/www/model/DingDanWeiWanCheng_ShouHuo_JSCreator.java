/*
 * Binds an order detail line, with name, diameter, strength, layer weight and editable quantity
 * and price, to a row view. It reads quantity, price and the DetailId tag back into maps, and
 * converts maps to and from JSON through wu for every key except the three in filters. init
 * rebuilds the shared holder from whichever view is passed and creates cu once; setEditAble only
 * touches the quantity and price fields.
 */
package com.dorsara.www.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class DingDanWeiWanCheng_ShouHuo_JSCreator extends Creator {
	private List<Map<String, Object>> list = null;
	private Map<String, Object> map = null;
	private ShouHuoJieSuanHolderView holder;
	private static ArrayList<String> filters = new ArrayList<String>();
	private CommonUtils cu;

	public DingDanWeiWanCheng_ShouHuo_JSCreator(Context cxt) {
		super(cxt);
		// Filled once for the whole class; only DetailId, ShuLiang and Price bypass wu.
		if (filters.isEmpty()) {
			filters.add("DetailId");
			filters.add("ShuLiang");
			filters.add("Price");
		}
	}

	@Override
	public List<Map<String, Object>> getViewValue(List<View> views) {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < views.size(); i++) {
			list.add(getSingleViewValue(views.get(i)));
		}
		Log.e("DingDanWeiWanCheng_ShouHuo_JSCreator", "当前保存的list值是:" + list.toString());
		return list;
	}

	@Override
	public void setViewValue(View view, Map<String, Object> map) {
		init(view);
		holder.tv_Name.setText("" + map.get("pinming"));
		holder.tv_Dim.setText("" + map.get("dim"));
		holder.tv_MPa.setText("" + map.get("mpa"));
		// The key must be present because equals is called on its value; an empty string is shown
		// as -.
		holder.tv_XinCengWeight.setText((map.get("XinCengWeight").equals("")) ? "-" : ""
				+ map.get("XinCengWeight"));
		holder.tv_ShuLiang.setText((map.get("ShuLiang") == null) ? "0" : ""
				+ map.get("ShuLiang"));
		holder.tv_Price.setText((map.get("Price") == null) ? "0" : ""
				+ map.get("Price"));
		// getSingleViewValue returns this tag under DetailId.
		view.setTag(map.get("DetailId"));
	}

	@Override
	public Map<String, Object> getSingleViewValue(View childView) {
		init(childView);
		// Holds only the editable values, as CharSequence texts, plus the tag; the map is also
		// kept in the map field.
		map = new HashMap<String, Object>();
		map.put("ShuLiang", holder.tv_ShuLiang.getText());
		map.put("Price", holder.tv_Price.getText());
		map.put("DetailId", childView.getTag());
		return map;
	}

	@Override
	public Map<String, Object> deCodeBase64(JSONObject json)
			throws JSONException, UnsupportedEncodingException {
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
				// cu is read before the argument runs init, so it must exist from an earlier
				// setViewValue, getSingleViewValue or setEditAble call.
				json = cu.map2Json(getSingleViewValue(view));
			}
			arrs.put(json);
		}
		Log.e("DingDanCreator", arrs.toString());
		return arrs;
	}

	@Override
	public void setEditAble(View parentView, boolean isEdit) {
		// Works on the row itself without recursion, and both fields get the same background
		// whether isEdit is true or false.
		init(parentView);
		holder.tv_ShuLiang.setBackground(cxt.getResources().getDrawable(R.drawable.yuanjiao_corners_bg_white_white));
		holder.tv_ShuLiang.setEnabled(isEdit);
		holder.tv_Price.setBackground(cxt.getResources().getDrawable(R.drawable.yuanjiao_corners_bg_white_white));
		holder.tv_Price.setEnabled(isEdit);
	}

	private void init(View view) {
		if (cu == null) {
			cu = CommonUtils.newInstance();
		}
		holder = new ShouHuoJieSuanHolderView();
		holder.tv_Name = (TextView) view.findViewById(R.id.pinming);
		holder.tv_Dim = (TextView) view.findViewById(R.id.dim);
		holder.tv_MPa = (TextView) view.findViewById(R.id.mpa);
		holder.tv_XinCengWeight = (TextView) view
				.findViewById(R.id.XinCengWeight);
		// These two ids must resolve to EditText views, or the casts throw ClassCastException.
		holder.tv_ShuLiang = (EditText) view.findViewById(R.id.ShuLiang);
		holder.tv_Price = (EditText) view.findViewById(R.id.Price);
	}
}
