/*
 * Shared base for the fragments. onCreate builds a fresh request map and fetches the HTTP helper,
 * the utilities, the stored session and the host's title-bar views, so subclasses can use them
 * from onCreateView on. setFragment swaps a fragment into a container, optionally on the back
 * stack, and isNeedLogin rereads the stored login before each protected action.
 */
package com.dorsara.www.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.HandInfo;
import com.dorsara.www.R;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.tools.CommonUtils;
import com.dorsara.www.tools.HTTPRequestHelper;
import com.dorsara.www.tools.SharedPreUtil;
import com.dorsara.www.tools.WieghtUtils;

import java.util.HashMap;
import java.util.Map;


/**
 * 各 fragment 的基类：onCreate 结束时请求参数、网络、工具、登录信息和宿主标题栏的控件都已备好。
 */
public class BaseFramgent extends Fragment {
	/**
	 * One map per fragment, reused for every request; each request method clears it before filling
	 * it.
	 */
	protected Map<String, Object> params = null;
	protected HTTPRequestHelper httpRequestHelper = null;
	/** 公共的转换字符串工具类 */
	protected WieghtUtils wu;
	protected CommonUtils cu;
	protected SharedPreUtil spu;
	protected HandInfo handinfo;
	protected PermanentSavedObject permanentSavedObject;
	/** 宿主界面标题栏上的标题、返回和操作按钮（宿主没有时为 null） */
	protected TextView tv_title;
	protected Button btn_back, btn_opt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		params = new HashMap<>();
		httpRequestHelper = HTTPRequestHelper.getHTTPRequestHelper(activity);
		wu = WieghtUtils.getInstanceWieght(activity);
		cu = CommonUtils.newInstance(activity);
		spu = SharedPreUtil.newInstance(activity);
		handinfo = HandInfo.getInstance();
		// Read once here; isNeedLogin reads it again so that a login finished later is seen.
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		// Looked up on the activity, not on the fragment's view; these are null when the host
		// layout lacks the ids.
		tv_title = (TextView) activity.findViewById(R.id.titleaname);
		btn_back = (Button) activity.findViewById(R.id.back);
		btn_opt = (Button) activity.findViewById(R.id.opt);
	}

	protected void setFragment(BaseFramgent fragment, int layoutID, boolean isPopStack) {
		setFragment(fragment, layoutID, isPopStack, null);
	}

	protected void setFragment(BaseFramgent fragment, int layoutID, boolean isPopStack, String fragmentTag) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment is in layoutID first; with isPopStack the back key
		// brings it back.
		transaction.replace(layoutID, fragment);
		if (isPopStack) {
			transaction.addToBackStack(fragmentTag);
		}
		// commit runs asynchronously and throws IllegalStateException when called after the
		// activity has saved its state.
		transaction.commit();
	}

	/**
	 * 重新读取登录信息；没有登录或已过有效期时返回 true。
	 */
	protected boolean isNeedLogin() {
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		// A stored record that reports getOutOfDate also counts as logged out.
		return null == permanentSavedObject || permanentSavedObject.getOutOfDate();
	}

	/**
	 * 按 map 的顺序给单选组加按钮：文字为名称，tag 为代码。
	 */
	protected void setRadioButton(RadioGroup rg, Map<String, String> map) {
		// Map order decides button order, so the LinkedHashMaps in Constant give buttons in the
		// order they are written there.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each button is inflated from its own layout; the tag keeps the code, so the checked
			// button maps back to it.
			RadioButton view = (RadioButton) cu.CreateViewByInflater(R.layout.radiobutton, null);
			view.setText(entry.getValue());
			view.setTag(entry.getKey());
			rg.addView(view);
		}
	}

	/**
	 * 取会员 mid 的交货仓库，结果按 token 交回本 fragment 的 onTaskComplete。
	 */
	protected void ZgdzwzGetWare(String token, String mid) {
		// Clears params first, so any request being built in the same map is lost.
		params.clear();
		params.put("mod", "orderbuy");
		params.put("action", "ZgdzwzGetWare");
		params.put("Mid", mid);
		httpRequestHelper.sendHTData2Server(this, token, params, true);
	}
}
