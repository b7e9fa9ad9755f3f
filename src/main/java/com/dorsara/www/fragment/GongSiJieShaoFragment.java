/*
 * Shows a page in a WebView whose address comes from the server. Creating the view requests the
 * ZoneAppGetCompanyIntroduce action. onTaskComplete strips backslashes from the returned URL.
 * initUrl prefixes it with a base address chosen by handinfo's mode, and init configures the
 * WebView and loads the result. initView also sets the host activity's title text.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.PropertiesUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GongSiJieShaoFragment extends BaseFramgent implements AsyncTaskCompleteListener<JSONObject> {
    private static final String TAG = "GongSiJieShaoFragment";
    private View view;
    /**
     * Created on the first onCreateView and kept across view recreation; initUrl reads the base
     * addresses from it.
     */
    protected PropertiesUtils pu;
    private WebView webView;
    private static final String TOKEN_INTRODUCE = "getintroduce";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gongsijianjie, null);
        if (pu == null) {
            pu = PropertiesUtils.newInstance(getActivity());
        }
        initView(view);
        try {
            // A new request goes out each time the view is created.
            SendRequest();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return view;
    }

	/**
	 * 初始化view
	 */
    private void initView(View v) {
        webView = (WebView) v.findViewById(R.id.webView_gongsijianjie);
        // tv_title is inherited, and it is looked up in the activity's layout, not the fragment's
        // own view.
        tv_title=(TextView) getActivity().findViewById(R.id.titleaname);
        tv_title.setText(getResources().getString(R.string.gongsijieshao));
    }
    
    /**
     * The reply is delivered to onTaskComplete under TOKEN_INTRODUCE.
     */
    private void SendRequest() throws UnsupportedEncodingException {
        params.clear();
        params.put("action","ZoneAppGetCompanyIntroduce");
        params.put("mod", "ZoneAppInfo");
        params.put("ZoneMid",handinfo.getZoneMid());
        httpRequestHelper.sendHTData2Server(this, TOKEN_INTRODUCE, params, false);
    }

    /**
     * 初始化url
     */
    private void initUrl(String url) {
        String urlStr;
        // Mode "0" selects URLDEV2 and "1" selects URLTEST2; any other value selects URLFORMAL2.
        // For example, mode "1" with path "/x" loads the URLTEST2 value followed by "/x".
        if (handinfo.getMode().equals("0")) {
            urlStr = pu.getProperty("URLDEV2");
        } else if (handinfo.getMode().equals("1")) {
            urlStr = pu.getProperty("URLTEST2");
        } else {
            urlStr = pu.getProperty("URLFORMAL2");
        }
        init(urlStr + url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    /**
     * 初始化webview
     */
    private void init(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // LOAD_NO_CACHE makes every load fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "结束");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "开始");
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * 接受json
     */
    @Override
    public void onTaskComplete(JSONObject result, String identify) {
        // A null result means the request produced no JSON, so only a message is shown and nothing
        // loads.
        if (result == null) {
            wu.showMsg_By_String("网络出问题");
        } else {
            try {
                // When Success is not 1, nothing is shown and the WebView stays empty.
                if (result.getInt("Success") == 1) {
                    // Removes every backslash, for example turning "a\/b" into "a/b", before the
                    // base address is added.
                    String Url = result.getString("URL").replace("\\", "");
                    Log.e("ProductDetailHTMLFragment", Url);
                    initUrl(Url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
