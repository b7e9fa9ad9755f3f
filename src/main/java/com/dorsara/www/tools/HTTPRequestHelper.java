package com.dorsara.www.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dorsara.www.HandInfo;
import com.dorsara.www.dialog.LoadingDialog;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向服务器发送请求：表单 POST（UTF-8）到当前模式的接口地址，后台执行，期间显示加载框，
 * 结果在主线程交给 onTaskComplete（失败时为 null）。
 */
public class HTTPRequestHelper {
	private static final String TAG = "HTTPRequestHelper";
	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	private final Context context;
	private LoadingDialog loadingDialog;
	/** 正在进行的请求数，加载框在第一个开始时显示、最后一个结束时关闭 */
	private int running = 0;
	private boolean dialogShowing = false;

	private HTTPRequestHelper(Context context) {
		this.context = context;
	}

	public static HTTPRequestHelper getHTTPRequestHelper(Context context) {
		return new HTTPRequestHelper(context);
	}

	/**
	 * @param l 收结果的对象，须实现 AsyncTaskCompleteListener&lt;JSONObject&gt;（参数类型为 Object，
	 *          因为 BaseActivity 自身并不实现这个接口，却把 this 传进来；实现它的子类才收得到结果）
	 * @param token 原样交回给 l，区分是哪个请求
	 * @param params 请求参数，调用时立即复制（调用者随后会清空再填）
	 * @param withGuid true 时带上登录保存的 Guid
	 */
	public void sendHTData2Server(Object l, String token, Map<String, Object> params, boolean withGuid) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				data.put(entry.getKey(), value == null ? "" : String.valueOf(value));
			}
		}
		if (withGuid) {
			PermanentSavedObject pso = (PermanentSavedObject) SharedPreUtil.newInstance(context)
					.getInfo("info_user");
			if (pso != null && pso.getGuid() != null) {
				data.put("Guid", pso.getGuid());
			}
		}
		AsyncTaskCompleteListener<JSONObject> listener = null;
		if (l instanceof AsyncTaskCompleteListener) {
			listener = castListener(l);
		} else {
			Log.e(TAG, "收结果的对象没有实现 AsyncTaskCompleteListener，结果将丢弃: " + token);
		}
		new RequestTask(listener, token, getApiUrl(), data).execute();
	}

	@SuppressWarnings("unchecked")
	private static AsyncTaskCompleteListener<JSONObject> castListener(Object l) {
		return (AsyncTaskCompleteListener<JSONObject>) l;
	}

	/** 当前模式的接口地址：0 开发、1 测试、其它正式 */
	private String getApiUrl() {
		PropertiesUtils pu = PropertiesUtils.newInstance(context);
		String mode = HandInfo.getInstance().getMode();
		if (mode == null) {
			mode = pu.getProperty("Mode");
		}
		if ("0".equals(mode)) {
			return pu.getProperty("URLDEV");
		} else if ("1".equals(mode)) {
			return pu.getProperty("URLTEST");
		}
		return pu.getProperty("URLFORMAL");
	}

	private boolean canShowDialog() {
		if (!(context instanceof Activity)) {
			return false;
		}
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
			return false;
		}
		return true;
	}

	private void showLoading() {
		running++;
		if (dialogShowing || !canShowDialog()) {
			return;
		}
		try {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(context);
			}
			loadingDialog.show();
			dialogShowing = true;
		} catch (RuntimeException e) {
			Log.e(TAG, "加载框显示失败", e);
		}
	}

	private void hideLoading() {
		if (running > 0) {
			running--;
		}
		if (running > 0 || !dialogShowing) {
			return;
		}
		dialogShowing = false;
		try {
			loadingDialog.cancel();
		} catch (RuntimeException e) {
			Log.e(TAG, "加载框关闭失败", e);
		}
	}

	private class RequestTask extends AsyncTask<Void, Void, JSONObject> {
		private final AsyncTaskCompleteListener<JSONObject> listener;
		private final String token;
		private final String url;
		private final Map<String, String> data;

		RequestTask(AsyncTaskCompleteListener<JSONObject> listener, String token, String url,
				Map<String, String> data) {
			this.listener = listener;
			this.token = token;
			this.url = url;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected JSONObject doInBackground(Void... voids) {
			return post(url, data);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			hideLoading();
			if (listener == null) {
				return;
			}
			// 已离开界面的 fragment 不能再访问资源，结果丢弃
			if (listener instanceof Fragment && ((Fragment) listener).getActivity() == null) {
				Log.e(TAG, "fragment 已离开界面，丢弃结果: " + token);
				return;
			}
			listener.onTaskComplete(result, token);
		}

		@Override
		protected void onCancelled() {
			hideLoading();
		}
	}

	/** 发送表单并把回复解析成 JSONObject；任何失败返回 null */
	private static JSONObject post(String url, Map<String, String> data) {
		if (url == null || url.length() == 0) {
			Log.e(TAG, "没有配置接口地址");
			return null;
		}
		HttpURLConnection conn = null;
		try {
			byte[] body = encodeForm(data).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(TAG, "服务器返回 " + code + ": " + data.get("action"));
				return null;
			}
			InputStream in = conn.getInputStream();
			String text;
			try {
				text = readAll(in, charsetOf(conn.getContentType()));
			} finally {
				in.close();
			}
			text = text.trim();
			if (text.length() == 0) {
				return null;
			}
			return new JSONObject(text);
		} catch (Exception e) {
			Log.e(TAG, "请求失败: " + data.get("action"), e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeForm(Map<String, String> data) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return sb.toString();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			String[] parts = contentType.split(";");
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i].trim();
				if (part.toLowerCase(Locale.US).startsWith("charset=")) {
					String cs = part.substring(8).trim().replace("\"", "");
					if (cs.length() > 0) {
						return cs;
					}
				}
			}
		}
		return CHARSET;
	}

	private static String readAll(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), charset);
	}
}
