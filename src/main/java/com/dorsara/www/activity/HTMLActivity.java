/*
 * Shows a product, contract or delivery-note page in a WebView, chosen from the "type" extra each
 * time the activity resumes. Product pages join a mode-dependent base URL with the URL field of a
 * JSON extra. Contract and delivery-note pages join another base URL with a query string carrying
 * the DDId extra. Links clicked in the page load in the same WebView. onTaskComplete receives
 * results but acts on none of them.
 */
package com.dorsara.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsara.www.HandInfo;
import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用网页显示产品、合同和发货单的Activity
 */
public class HTMLActivity extends BaseActivity implements
		AsyncTaskCompleteListener<JSONObject> {
	private static final String TAG = "HTMLActivity";
	/**
	 * Key of the intent extra whose value, one of the three TYPE_ constants below, picks the page.
	 */
	public static final String TYPE = "type";
	public static final String TYPE_PRODCUT = "product";
	public static final String TYPE_HUODAN = "huodan";
	public static final String TYPE_HETONG = "hetong";

	private Bundle bundle;

	private WebView webView;
	private HandInfo handinfo;
	private User user;
	/**
	 * Tokens compared in onTaskComplete, where neither branch does anything.
	 */
	private static final String TOKEN_HUODAN = "HshjGetFaTiHuoDanInfo";
	private static final String TOKEN_HETONG = "HshjGetHeTongInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_product);
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		// HandInfo is a shared singleton supplying the run mode and the device IMEI used in URLs.
		if (handinfo == null)
			handinfo = HandInfo.getInstance();
		init();
		initView();
	}

	private void init() {
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView_product);
		tv_title = (TextView) findViewById(R.id.titleaname);

		btn_back.setVisibility(View.VISIBLE);
		// The chrome client only logs load progress.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e(TAG, "newProgress=" + newProgress);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, the page is rebuilt and reloaded whenever the
		// activity returns to the foreground.
		getType(bundle.getString(TYPE));
	}

	/**
	 * A type matching none of the three constants sets no title and loads nothing.
	 */
	private void getType(String type) {
		if (type.equals(TYPE_PRODCUT)) {
			tv_title.setText(getString(R.string.chanpinjieshao));
			initProdect();
		} else if (type.equals(TYPE_HETONG)) {
			tv_title.setText(getString(R.string.hetong));
			// The contract URL sends a fixed SignCS value, while the delivery-note URL sends the
			// IMEI.
			initUrl("?mod=ZoneAppOrder&action=ZoneAppGetHeTongInfo&SignCS=111&DDId="
					+ bundle.getString("DDId"));
		} else if (type.equals(TYPE_HUODAN)) {
			tv_title.setText(getString(R.string.chakanfahuodan));
			// The delivery-note URL also needs the saved user's HshjMid.
			permanentSavedObject = (PermanentSavedObject) spu
					.getInfo("info_user");
			user = permanentSavedObject.getUser();
			initUrl("?mod=ZoneAppOrder&action=ZoneAppGetFaTiHuoDanInfo&SignCS="
					+ handinfo.getIMEI() + "&DDId="
					+ bundle.getString("DDId") + "&ZoneMid="
					+ user.getHshjMid());
		}
	}

	/**
	 * Mode "0" picks URLDEV, "1" picks URLTEST, and any other value picks URLFORMAL. The query
	 * string is appended directly, giving e.g. base + "?mod=ZoneAppOrder&...".
	 */
	private void initUrl(String html) {
		String url;
		if (handinfo.getMode().equals("0"))
			url = pu.getProperty("URLDEV");
		else if (handinfo.getMode().equals("1"))
			url = pu.getProperty("URLTEST");
		else
			url = pu.getProperty("URLFORMAL");
		init(url + html);
	}

	/**
	 * Mode is mapped as in initUrl, but to the keys ending in 2.
	 */
	private void initProdect() {
		String starUrl;
		if (handinfo.getMode().equals("0"))
			starUrl = pu.getProperty("URLDEV2");
		else if (handinfo.getMode().equals("1"))
			starUrl = pu.getProperty("URLTEST2");
		else
			starUrl = pu.getProperty("URLFORMAL2");

		String json = bundle.getString("json");
		try {
			JSONObject jb = new JSONObject(json);
			// Every backslash is removed before the path is appended, e.g. "a\b" becomes "ab".
			String html = jb.getString("URL").replace("\\", "");
			Log.e("ProductDetailHTMLFragment", html);
			init(starUrl + html);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(String urlStr) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.loadUrl(urlStr);
		Log.e(TAG, urlStr);
		// Although set after loadUrl, the client still handles links the user clicks later.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}
		});
	}

	@Override
	public void onTaskComplete(JSONObject result, String Token) {
		if (result != null)
			if (Token.equals(TOKEN_HETONG)) {
			} else if (Token.equals(TOKEN_HUODAN)) {
			}
	}
}
