/*
 * Abstract base for the per-screen converters that move one row's values between Android views,
 * plain maps and the server's JSON, where text fields travel as Base64. Subclasses supply reading
 * and filling views and both JSON directions. The base gives defaults for hints, enabling and the
 * required-field check. Every instance shares the WieghtUtils singleton, which the constructor
 * rebinds to the given context.
 */
package com.dorsara.www.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源行（view）与 map/json 之间的转换，各个订单界面有各自的子类。
 */
public abstract class Creator {
	protected Context cxt;
	protected WieghtUtils wu;

	public Creator(Context cxt) {
		this.cxt = cxt;
		// Fetching the singleton with this context also replaces the context it holds (with the
		// application context when there is one), so decoding and toasts work from any subclass.
		this.wu = WieghtUtils.getInstanceWieght(cxt);
	}

	/** 每个 view 的值，顺序同 views */
	public abstract List<Map<String, Object>> getViewValue(List<View> views);

	/** 把 map 的值填进 view */
	public abstract void setViewValue(View view, Map<String, Object> map);

	/** 一个 view 的值 */
	public abstract Map<String, Object> getSingleViewValue(View view);

	/** 解码服务器的 json（Base64 的文字字段解码） */
	public abstract Map<String, Object> deCodeBase64(JSONObject json)
			throws JSONException, UnsupportedEncodingException;

	/** 编码成服务器的 json（文字字段编成 Base64） */
	public abstract JSONObject enCodeBase64(Map<String, Object> map)
			throws JSONException, UnsupportedEncodingException;

	/** 多个 view 转成 json 数组；isBase 为 true 时文字编成 Base64 */
	public abstract JSONArray Views2JsonArrs(List<View> views, Boolean isBase)
			throws UnsupportedEncodingException, JSONException;

	/** 把 map 的值作为提示填进 view；默认同 setViewValue */
	public void setViewHint(View view, Map<String, Object> map) {
		// Subclasses that show hints differently override this; by default the map's values are
		// written as real values, not hints.
		setViewValue(view, map);
	}

	/** view 可编辑与否 */
	public void setEditAble(View view, boolean isEdit) {
		view.setEnabled(isEdit);
	}

	/**
	 * @return "-1" 表示必填项都已填写，否则为要提示的文字
	 */
	public String filterNull(ViewGroup view) {
		// "-1" is the "all filled" sentinel, so the base never blocks a submit; subclasses that
		// check fields override this.
		return "-1";
	}
}
