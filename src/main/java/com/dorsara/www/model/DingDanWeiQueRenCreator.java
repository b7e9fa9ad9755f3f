/*
 * Binds one order line's fields to a row view, reads the quantity, price, packing and row tag back
 * into maps, converts maps to and from JSON, and checks that required fields are filled. Every
 * view access goes through init, which rebuilds the shared holder from the given view and creates
 * cu on first use, so holder always refers to the last view passed in. JSON conversion sends each
 * value through wu unless its key is in the static filters list.
 */
package com.dorsara.www.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 未确认状态显示的订单信息的creator
 */
public class DingDanWeiQueRenCreator extends Creator {
	private List<Map<String, Object>> list = null;
	private Map<String, Object> map = null ;
	private OrderHolderView holder;
	/**
	 * Shared by all instances and filled only while empty, so only the first constructor adds
	 * keys; listed keys are copied as plain strings instead of going through wu.
	 */
	private static ArrayList<String> filters = new ArrayList<String>();  
	private CommonUtils cu;
	public DingDanWeiQueRenCreator(Context cxt) {
		super(cxt);  
		if (filters.isEmpty()) {  
			filters.add("id");   
			filters.add("Price1"); 
			filters.add("Price2"); 
			filters.add("Price"); 
			filters.add("ShuLiang"); 
			filters.add("sdid"); 
		}   
	}
	@Override
	public List<Map<String, Object> > getViewValue(List<View> views) {
		list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < views.size(); i++) {
			list.add(getSingleViewValue(views.get(i)));
		}
		Log.e("ViewCreator", "当前保存的list值是:"+list.toString());
		return list;
	}
	@Override
	public void setViewValue(View view, Map<String, Object> map) {
		init(view) ;
		holder.tv_Name.setText(""+map.get("pinming"));
		holder.tv_Dim.setText(""+map.get("dim"));
		holder.tv_MPa.setText(""+map.get("mpa"));
		holder.tv_XinCengWeight.setText(""+map.get("XinCengWeight"));
		// A missing quantity or price shows 0, while other missing keys show the text null
		// produced by string concatenation.
		holder.tv_ShuLiang.setText((map.get("ShuLiang")==null)?"0":""+map.get("ShuLiang"));
		holder.tv_Price.setText((map.get("Price1")==null)?"0":""+map.get("Price1"));
		// Price2 is kept as the price view's tag; getSingleViewValue does not read it back.
		holder.tv_Price.setTag(map.get("Price2"));
		holder.tv_BaoZhuangFangShi.setText(""+map.get("BaoZhuangFangShi"));
		//判断订单上的原价和出货确认的原价是否相同，不同则将文字变为红色方便买家和卖家查看
		if (!(""+map.get("Price1")).equals(""+map.get("Price2"))) {
			holder.tv_price_title.setTextColor(Color.RED);
		}
		// getSingleViewValue returns this tag under the sdid key.
		view.setTag(map.get("sdid"));
	}
	@Override
	public Map<String, Object> getSingleViewValue(View childView) {
		// Returns a new map of the current CharSequence texts, not Strings, plus the row tag; the
		// map is also stored in the map field.
		init(childView);
		map = new HashMap<String, Object>();
		map.put("ShuLiang", holder.tv_ShuLiang.getText());
		map.put("Price", holder.tv_Price.getText());
		map.put("sdid",  childView.getTag());
		map.put("BaoZhuangFangShi", holder.tv_BaoZhuangFangShi.getText());
		return map;
	}
	@Override
	public Map<String, Object> deCodeBase64(JSONObject json)
			throws JSONException, UnsupportedEncodingException {
		// Every key is copied: a filtered key such as Price1 keeps json.getString unchanged, and
		// any other key, such as pinming, is stored as wu.decode2String of that string.
		Iterator<String> it = json.keys();
		Map<String, Object>map = new HashMap<String, Object>();
		while (it.hasNext()) {
			// 获得key  
			String key = it.next();   
			if (!filters.contains(key)) {  
				map.put(key,wu.decode2String(json.getString(key)));  
			}else {  
				map.put(key,json.getString(key));  
			}  
		}  
		return map;
	}
	@Override
	public JSONObject enCodeBase64(Map<String, Object> map) throws JSONException,
	UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry: map.entrySet()) {  
			String key = entry.getKey();  
			if (!filters.contains(key)) {  
				// Non-filtered values are turned into text by concatenation first, so a null value
				// becomes the text null before wu.encodeString2Base.
				json.put(entry.getKey(), wu.encodeString2Base(""+entry.getValue()));  
			}else {  
				json.put(entry.getKey(), entry.getValue());  
			}  
		}  
		return json;
	}

	@Override
	public JSONArray Views2JsonArrs(List<View> views,Boolean isBase) throws UnsupportedEncodingException, JSONException {
		JSONArray arrs = new JSONArray();
		JSONObject json;
		for (View view : views) {
			if (isBase) {
				json = enCodeBase64(getSingleViewValue(view));
			}else {
				// cu is read before getSingleViewValue runs, so it must already exist from an
				// earlier init or setEditAble call.
				json = cu.map2Json(getSingleViewValue(view));
			}
			arrs.put(json);
		}
		Log.e("DingDanCreator",arrs.toString());
		return arrs;
	}
	@Override
	public void setEditAble(View parentView, boolean isEdit) {
		super.setEditAble(parentView, isEdit);
		if (cu ==null) {
			cu = CommonUtils.newInstance();
		}
		ViewGroup view = (ViewGroup) parentView;
		// Walks the tree recursively, so each nested group again runs the base behaviour and
		// cu.setEdit; parentView must be a ViewGroup or the cast fails.
		for (int i = 0; i < view.getChildCount(); i++) {
			View childView = view.getChildAt(i);
			if (childView instanceof ViewGroup) {
				setEditAble((ViewGroup)childView, isEdit);
			}else {
				childView.setEnabled(isEdit);
				if (childView instanceof EditText) {
					cu.setEidtbleBackGroud(childView, isEdit);
				}
			}
		}
		cu.setEdit(view, isEdit);
	}
	private void init(View view){
		if (cu ==null) {
			cu = CommonUtils.newInstance();
		}
		// A new holder is made on every call; an id absent from the view leaves the matching field
		// null.
		holder = new OrderHolderView();
		holder.tv_Name = (TextView) view.findViewById(R.id.Name);
		holder.tv_Dim = (TextView) view.findViewById(R.id.Dim);
		holder.tv_MPa = (TextView) view.findViewById(R.id.MPa);
		holder.tv_XinCengWeight = (TextView) view.findViewById(R.id.XinCengWeight);
		holder.tv_ShuLiang = (TextView) view.findViewById( R.id.wqr_ShuLiang);
		holder.tv_Price = (TextView) view.findViewById(R.id.Price);
		holder.tv_price_title = (TextView) view.findViewById(R.id.price_title);
		holder.tv_BaoZhuangFangShi = (TextView) view.findViewById(R.id.BaoZhuangFangShi);
	}
	@Override
	public String filterNull(ViewGroup view) {
		init(view);
		String hasNullMsg="-1";
		if (holder.tv_Name.getText().toString().trim().length()==0) {
			cu.getFocus(holder.tv_Name);
			hasNullMsg=cxt.getResources().getString(R.string.changpingmingcheng);
		}else if (holder.tv_Dim.getText().toString().trim().length()==0) {
			hasNullMsg=cxt.getResources().getString(R.string.gongchenzhijing3);
			cu.getFocus(holder.tv_Dim);
		}else if (holder.tv_MPa.getText().toString().trim().length()==0) {
			hasNullMsg=cxt.getResources().getString(R.string.qiangdujibie3);
			cu.getFocus(holder.tv_MPa);
		}else if (holder.tv_XinCengWeight.getText().toString().trim().length()==0) {
			hasNullMsg=cxt.getResources().getString(R.string.xincengzhongliang3);
			cu.getFocus(holder.tv_XinCengWeight);
		}else if (holder.tv_ShuLiang.getText().toString().trim().length()==0
				|| Double.valueOf(holder.tv_ShuLiang.getText().toString().trim())==0) {
			hasNullMsg=cxt.getResources().getString(R.string.shuliang2);
			cu.getFocus(holder.tv_ShuLiang);
		}else if (holder.tv_BaoZhuangFangShi.getText().toString().trim().length()==0) {
			hasNullMsg=cxt.getResources().getString(R.string.baozhuanfangshi2);
			cu.getFocus(holder.tv_BaoZhuangFangShi);
		}
		// -1 means every field passed; otherwise the field label is wrapped in the nulltips
		// message.
		if (!hasNullMsg.equals("-1")) {
			hasNullMsg = cxt.getResources().getString(R.string.nulltips,hasNullMsg);
		}
		return hasNullMsg;
	}
}
