/*
 * Singleton helpers used by the screens: converting between JSON objects, plain maps and ID/value
 * arrays, sorting code maps, inflating layouts, reading tags, moving focus and switching a view
 * between its editable and read-only look. The singleton keeps the last non-null context passed to
 * newInstance(Context). The no-argument newInstance returns that same object and is null until the
 * context version has run once. The methods share no other state.
 */
package com.dorsara.www.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsara.www.R;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控件和 map/json 之间转换的公共工具（单例）。
 */
public class CommonUtils {
	private static CommonUtils instance;
	/**
	 * This may be an activity; it is replaced on every newInstance call that passes a non-null
	 * context.
	 */
	private Context context;

	private CommonUtils(Context context) {
		this.context = context;
	}

	/**
	 * 取得单例并把 context 设为传入的这个（一般是当前界面）。
	 */
	public static synchronized CommonUtils newInstance(Context context) {
		if (instance == null) {
			instance = new CommonUtils(context);
		} else if (context != null) {
			// A null context leaves the earlier one in place instead of clearing it.
			instance.context = context;
		}
		return instance;
	}

	/**
	 * @return 之前用 newInstance(Context) 建好的实例
	 */
	public static synchronized CommonUtils newInstance() {
		return instance;
	}

	/**
	 * 加载布局；root 不为 null 时加到 root 中，并返回 root。
	 */
	public View CreateViewByInflater(int layout, ViewGroup root) {
		// Inflating with the root's own context styles the view like its parent. With root null,
		// the stored context is used and the new view is returned unattached.
		Context cxt = root != null ? root.getContext() : context;
		// With a non-null root, inflate attaches the view and returns root, not the new view, so
		// callers must look the child up themselves.
		return LayoutInflater.from(cxt).inflate(layout, root);
	}

	/**
	 * @return 控件的 tag 文字，没有 tag 时为 ""
	 */
	public String filterNullTagView(View view) {
		if (view == null || view.getTag() == null) {
			return "";
		}
		return view.getTag().toString();
	}

	/**
	 * 把焦点移到（没有填写的）控件上。
	 */
	public void getFocus(View view) {
		if (view == null) {
			return;
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * json 转成 map，值原样保留（不解码）；JSON 的 null 变成 null。
	 */
	public Map<String, Object> json2Map(JSONObject json) throws JSONException, UnsupportedEncodingException {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null) {
			return map;
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object value = json.get(key);
			// JSONObject.NULL is a sentinel object, not Java null. Mapping it to null lets callers
			// test with == null, and map2Json writes it back as JSONObject.NULL, so a null
			// survives a round trip.
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	/**
	 * map 转成 json：文字类的值（如输入框的 Editable）转成 String，JSON 值原样放入，null 放 JSON null。
	 */
	public JSONObject map2Json(Map<String, Object> map) throws JSONException {
		JSONObject json = new JSONObject();
		if (map == null) {
			return json;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				json.put(entry.getKey(), JSONObject.NULL);
			} else if (value instanceof CharSequence) {
				// CharSequence covers an EditText's Editable and styled text. Converting to String
				// stores plain text rather than the editor object.
				json.put(entry.getKey(), value.toString());
			} else if (value instanceof JSONObject || value instanceof JSONArray
					|| value instanceof Number || value instanceof Boolean) {
				json.put(entry.getKey(), value);
			} else {
				// Any other object, such as a Date, is stored as its String.valueOf text.
				json.put(entry.getKey(), String.valueOf(value));
			}
		}
		return json;
	}

	/**
	 * map 转成 [{"ID": 键, "value": 名称}]，顺序同 map 的顺序，文字原样。
	 * （声明 UnsupportedEncodingException 与 json2Map 一致，RegisterActivity 捕获它。）
	 */
	public JSONArray map2JsonArr(Map<String, String> map) throws JSONException, UnsupportedEncodingException {
		JSONArray arr = new JSONArray();
		// Array order follows the map's iteration order: a LinkedHashMap from sortMapByKey keeps
		// its sorted order, while a HashMap gives no fixed order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			JSONObject json = new JSONObject();
			json.put("ID", entry.getKey());
			json.put("value", entry.getValue());
			arr.put(json);
		}
		return arr;
	}

	/**
	 * 按代码从小到大排序（都是数字时按数值比较）。
	 */
	public Map<String, String> sortMapByKey(Map<String, String> map) {
		// Numeric keys compare by value, so "9" comes before "10". Keys that are equal as numbers
		// but differ in text, like "07" and "7", fall back to string order ("07" first), so both
		// keys stay in the map instead of one replacing the other.
		TreeMap<String, String> sorted = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				Long la = toLong(a);
				Long lb = toLong(b);
				if (la != null && lb != null) {
					int c = la.compareTo(lb);
					if (c != 0) {
						return c;
					}
				}
				return a.compareTo(b);
			}
		});
		sorted.putAll(map);
		// Copying into a LinkedHashMap keeps the sorted order while returning an ordinary map
		// without the custom comparator.
		return new LinkedHashMap<String, String>(sorted);
	}

	private static Long toLong(String s) {
		try {
			// Trimming lets " 12" count as the number 12; any non-numeric text yields null and
			// takes the string-order path.
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 可编辑：启用并用可编辑的底色；否则禁用并用只读的底色。
	 */
	public void setEidtbleBackGroud(View view, boolean isEditable) {
		if (view == null) {
			return;
		}
		view.setEnabled(isEditable);
		// The editable and read-only states use different background drawables, so the state can
		// be seen as well as felt.
		view.setBackgroundResource(isEditable ? R.drawable.yuanjiao_corners_bg_gray_white
				: R.drawable.yuanjiao_corners_bg_white_white);
	}

	/**
	 * 控件组本身启用或禁用。
	 */
	public void setEdit(ViewGroup view, boolean isEdit) {
		if (view != null) {
			// setEnabled does not cascade, so the children keep their own enabled state.
			view.setEnabled(isEdit);
		}
	}
}
