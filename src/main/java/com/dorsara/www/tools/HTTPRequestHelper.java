/*
 * Sends one form-encoded POST per call and hands the parsed JSON reply back to a screen.
 * sendHTData2Server copies the parameters as strings and may add the saved Guid. It then runs an
 * AsyncTask: a loading dialog on the main thread, the request in the background against the
 * address chosen by the current mode, and onTaskComplete with the reply and the caller's token
 * back on the main thread. Every failure becomes a null result, so listeners must handle null. The
 * token lets one listener tell its requests apart.
 */
package com.dorsara.www.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorsara.www.HandInfo;
import com.dorsara.www.dialog.LoadingDialog;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向服务器发送请求：表单 POST（UTF-8）到当前模式的接口地址，后台执行，期间显示加载框，
 * 结果在主线程交给 onTaskComplete（失败时为 null）。
 */
public class HTTPRequestHelper {
	private static final String TAG = "HTTPRequestHelper";
	/**
	 * In milliseconds, used for both connecting and reading, so a silent server yields null after
	 * at most about 15 seconds per phase.
	 */
	private static final int TIMEOUT = 15000;
	private final Context context;

	private HTTPRequestHelper(Context context) {
		this.context = context;
	}

	public static HTTPRequestHelper getHTTPRequestHelper(Context context) {
		return new HTTPRequestHelper(context);
	}

	/**
	 * @param l 收结果的对象：实现了 AsyncTaskCompleteListener 的界面（BaseActivity 把 this 传进来，
	 *          所以参数是 Object）
	 * @param params 立即复制，调用者随后会清空再填
	 * @param withGuid true 时带上登录保存的 Guid
	 */
	public void sendHTData2Server(Object l, String token, Map<String, Object> params, boolean withGuid) {
		// A LinkedHashMap keeps the caller's parameter order in the body, and the copy is taken
		// before the method returns. Null values become "", so URLEncoder never sees null; the
		// number 3 becomes "3" and true becomes "true".
		final Map<String, String> data = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			data.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
		}
		if (withGuid) {
			// Reads the object that login stored under "info_user"; if there is none, the request
			// goes without a Guid. The Guid is added last, so it replaces any "Guid" the caller
			// put in params.
			PermanentSavedObject pso = (PermanentSavedObject) SharedPreUtil.newInstance(context).getInfo("info_user");
			if (pso != null && pso.getGuid() != null) {
				data.put("Guid", pso.getGuid());
			}
		}
		final Object listener = l;
		final String tk = token;
		new AsyncTask<Void, Void, JSONObject>() {
			private LoadingDialog loading;

			@Override
			protected void onPreExecute() {
				// Only an Activity that is not finishing can host the dialog. Otherwise no dialog
				// is shown, and onPostExecute skips the cancel because loading stays null.
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					loading = new LoadingDialog(context);
					loading.show();
				}
			}

			@Override
			protected JSONObject doInBackground(Void... v) {
				// The address is resolved on every request, rereading the config file, so a mode
				// change applies to the next call.
				return post(getApiUrl(), data);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(JSONObject result) {
				if (loading != null) {
					loading.cancel();
				}
				// 已离开界面的 fragment 不再接收结果
				if (!(listener instanceof AsyncTaskCompleteListener)
						|| (listener instanceof Fragment && !((Fragment) listener).isAdded())) {
					return;
				}
				((AsyncTaskCompleteListener<JSONObject>) listener).onTaskComplete(result, tk);
			}
		}.execute();
	}

	/** 当前模式的接口地址：0 开发、1 测试、其它正式 */
	private String getApiUrl() {
		PropertiesUtils pu = PropertiesUtils.newInstance(context);
		String mode = HandInfo.getInstance().getMode();
		// If the chosen key is missing, the address is null. new URL(null) then throws inside
		// post, and the listener receives null.
		if ("0".equals(mode)) {
			return pu.getProperty("URLDEV");
		} else if ("1".equals(mode)) {
			return pu.getProperty("URLTEST");
		}
		return pu.getProperty("URLFORMAL");
	}

	/** 发送表单并把回复解析成 JSONObject；任何失败返回 null */
	private static JSONObject post(String url, Map<String, String> data) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Both key and value are URL-encoded in UTF-8, so the value "a b&c" is sent as
				// a+b%26c, and "&" and "=" cannot break the pairs.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The whole body must be one JSON object; an array or plain text throws here and
			// becomes null.
			return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			// The "action" parameter, when present, identifies which request failed in the log.
			Log.e(TAG, "请求失败: " + data.get("action"), e);
			return null;
		} finally {
			// Runs on success, on failure and on the early non-200 return alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
