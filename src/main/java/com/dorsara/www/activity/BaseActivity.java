/*
 * Common base for the app's screens. onCreate builds the shared helpers and a request params map,
 * then looks up the back button, so subclasses must set their content view before calling
 * super.onCreate. Request builders clear and refill that one map and send it with a token that
 * comes back in the subclass's listener. Back handling is shared: the back key and doBack pop a
 * fragment if the back stack has one. Otherwise the screen closes, or on HomeActivity a second
 * press within two seconds clears the saved user and ends the process.
 */
package com.dorsara.www.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsara.www.R;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;
import com.dorsara.www.dialog.WarningAlertDialog;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.interfaces.ConstantInferFace;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.tools.CommonUtils;
import com.dorsara.www.tools.HTTPRequestHelper;
import com.dorsara.www.tools.PropertiesUtils;
import com.dorsara.www.tools.SharedPreUtil;
import com.dorsara.www.tools.WieghtUtils;
import com.dorsara.www.view.SpinerPopWindow;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements ConstantInferFace {
	protected static final int MAIN_LAYOUT = R.id.main_content;

	protected PermanentSavedObject permanentSavedObject;
	/**简易提示对话框*/
	protected WarningAlertDialog dialog;
	protected TextView tv_title;
	/**
	 * A single map reused by every request; each builder clears it first, so a request must be
	 * sent before the next builder runs.
	 */
	protected Map<String, Object> params = null;
	protected HTTPRequestHelper httpRequestHelper = null;
	protected PropertiesUtils pu;
	protected Button btn_back, btn_opt;
	/** 公共的转换字符串工具类 */
	protected WieghtUtils wu;
	protected CommonUtils cu;
	public static final String TAG = "BaseActivity";
	/**
	 * Static, so it is shared by all screens: the class name of the last top activity closed by
	 * isTopAc. Every onDestroy resets it to null.
	 */
	private static String lastActivty = null;
	/**
	 * Time of the last back press on the home screen that showed the exit toast; it starts at 0,
	 * so the first press always shows the toast.
	 */
	private long exitTime;
	protected SharedPreUtil spu;
	protected View rootView;

	protected SpinerPopBaseAdpater adapter;
	protected SpinerPopWindow mSpinerPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全局执行
		init();
		// Stays null if the layout has no R.id.back, and subclasses calling btn_back.setVisibility
		// would then throw.
		btn_back = (Button) findViewById(R.id.back);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e("baseac", "ac销毁了");
		if (btn_back != null) {
			btn_back.setVisibility(View.GONE);
		}
		lastActivty = null;
	}

	private void init() {
		httpRequestHelper = HTTPRequestHelper.getHTTPRequestHelper(this);
		wu = WieghtUtils.getInstanceWieght(this);
		cu = CommonUtils.newInstance(this);
		spu = SharedPreUtil.newInstance(this);
		params = new HashMap<>();
		pu = PropertiesUtils.newInstance(this);
		rootView = getWindow().getDecorView();
	}

	/**
	 * replace drops whatever fragment is in layoutID. With isPopStack the change goes on the back
	 * stack, so back pops it instead of closing the screen.
	 */
	protected void setFragment(BaseFramgent fragment, int layoutID, boolean isPopStack) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(layoutID, fragment);
		if (isPopStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	protected void setFragment(BaseFramgent fragment, int layoutID, boolean isPopStack, String fragmentTag) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(layoutID, fragment);
		if (isPopStack) {
			transaction.addToBackStack(fragmentTag);
		}
		transaction.commit();
	}

	/**
	 * Requests an SMS verification code for the number; the token lets the caller tell this reply
	 * apart.
	 */
	protected void getCodeWithOutGuid(final String token, String MobileNumber) {
		params.clear();
		params.put("mod", "systemapp");
		params.put("action", "ZgdzwzGetCheckCode");
		params.put("MobileNumber", MobileNumber);
		httpRequestHelper.sendHTData2Server(this, token, params, false);
	}

	/**
	 * Each entry becomes one inflated radio button: the value is its text and the key is its tag.
	 * Buttons follow the map's iteration order.
	 */
	protected void setRadioButton(RadioGroup rg, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			RadioButton view = (RadioButton) cu.CreateViewByInflater(R.layout.radiobutton, null);
			view.setText(entry.getValue());
			view.setTag(entry.getKey());
			rg.addView(view);
		}
	}

	protected void ZgdzwzGetWare(String token, String mid) {
		params.clear();
		params.put("mod", "orderbuy");
		params.put("action", "ZgdzwzGetWare");
		params.put("Mid", mid);
		httpRequestHelper.sendHTData2Server(this, token, params, true);
	}

	/**
	 * Also caches the stored user in permanentSavedObject, which HshjIsHshj reuses. The method
	 * returns true when nothing is stored under "info_user" or the stored user is out of date.
	 */
	protected boolean isNeedLogin() {
		boolean isNeedLogin = false;
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		if (null == permanentSavedObject || permanentSavedObject.getOutOfDate()) {
			isNeedLogin = true;
		}
		return isNeedLogin;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The repeat-count check keeps a held key from triggering back handling more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			FragmentManagerIsNull();
		}

		// Always returns true for the back key, so the default finish never runs and all back
		// handling goes through FragmentManagerIsNull.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void doBack(View view) {
		FragmentManagerIsNull();
	}

	/**
	 * Returns true when there was no fragment to pop and the activity-level handling in isTopAc
	 * ran instead.
	 */
	protected boolean FragmentManagerIsNull() {
		boolean b = true;
		Log.e("点击返回", "返回");
		int count = getFragmentManager().getBackStackEntryCount();
		Log.e("当前含有的fragment个数:", count + "");
		if (count != 0) {
			b = false;
			for (int index = 0; index < count; index++) {
				Log.e("baseac", "当前的fragment" + getFragmentManager().getBackStackEntryAt(index).getName());
			}
			getFragmentManager().popBackStack();
		} else {
			isTopAc();
		}

		return b;
	}

	private void exit() {
		// Example: a press at 10000 ms shows the toast and records 10000; a press at 11500 ms
		// (1500 later) exits; a press at 12500 ms would show the toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			Log.e("退出操作", "退出");
			// The saved user is replaced by null under "info_user", which logs the user out before
			// the process ends.
			permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
			permanentSavedObject = null;
			spu.saveInfo(permanentSavedObject, "info_user");
			onDestroy();
			System.exit(0);
		}
	}

	protected void isTopAc() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the class name of the activity on top of the current task.
		String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
		Log.e(TAG, "当前ac名称:" + runningActivity);
		Log.e("第二个ac名称", lastActivty + "");
		if (runningActivity.equals("com.dorsara.www.activity.HomeActivity")) {
			exit();
		} else if (!runningActivity.equals(lastActivty)) {
			Log.e(TAG, "上一个ac名称2:" + lastActivty);
			lastActivty = runningActivity;
			Log.e(TAG, "上一个ac名称3:" + lastActivty);
			finish();
		}
	}

	/**
	 * Requires a stored user; if nothing was saved under "info_user", getUser() is called on null.
	 */
	protected void HshjIsHshj(String token) {
		if (null == permanentSavedObject)
			permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		params.clear();
		params.put("mod", "ZoneAppMember");
		params.put("action", "ZoneAppIsOwner");
		params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
		httpRequestHelper.sendHTData2Server(this, token, params, true);
	}

}
