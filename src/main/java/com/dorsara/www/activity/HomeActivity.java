/*
 * Hosts five bottom tabs in a RadioGroup. Checking a tab builds a new fragment and places it in
 * main_content via setFragment. When isNeedLogin is true, the order-management tab (index 1) opens
 * LoginActivity instead, leaving lastIndex on the previous tab. On every resume setPage re-checks
 * a tab by index: lastIndex when login is needed, otherwise mIndex.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsara.www.R;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.fragment.ChanPinJieShaoFragment;
import com.dorsara.www.fragment.GongSiJieShaoFragment;
import com.dorsara.www.fragment.MoreFragment;
import com.dorsara.www.fragment.OrderGuanLiFragment;
import com.dorsara.www.fragment.ZaiXianJiaoYiFragment;

/**
 * 首页界面
 * 
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "HomeActivity";
	private RadioGroup rg_tab_buttom_menu;
	/**
	 * mIndex is the tab last checked; lastIndex is the tab last actually shown.
	 */
	private int mIndex = 0;
	private int lastIndex = 0;
	private Bundle bundle;
	private BaseFramgent fragment = null;
	private static final int layoutID = R.id.main_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPage();
	}

	/**设置显示界面*/
	private void setPage() {
		// Example: a logged-out user taps tab 1, so mIndex becomes 1 while lastIndex stays 0 and
		// LoginActivity opens. On return, tab 0 is re-checked if login is still needed; otherwise
		// tab 1 is.
		if (isNeedLogin()) {
			initWhichFragment(lastIndex);
		} else {
			initWhichFragment(mIndex);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so that getIntent returns it.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After a pause, getIntent returns an empty intent, so extras from the earlier intent are
		// no longer seen.
		setIntent(new Intent());
	}

	private void init() {
		initView();
	}

	private void initView() {
		rg_tab_buttom_menu = (RadioGroup) findViewById(R.id.tab_buttom_menu);
		rg_tab_buttom_menu.setOnCheckedChangeListener(HomeActivity.this);

	}

	/**
	 * 初始化选中对应按钮<br>
	 * 赋值一个fragment对象指向选中的fragment
	 * @param index 选中的fragment的下标
	 */
	private void initWhichFragment(int index) {
		// Checking an already-checked RadioButton fires no onCheckedChanged, so the current
		// fragment is re-added directly when its tab is checked but it is not visible. Tab indices
		// rely on the RadioGroup's child order.
		if (((RadioButton) rg_tab_buttom_menu.getChildAt(index)).isChecked() && fragment != null && !fragment.isVisible()) {
			setFragment(fragment, layoutID, false);
		}
		((RadioButton) rg_tab_buttom_menu.getChildAt(index)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Each case maps a tab to its index 0 to 4 and creates a fresh fragment instance.
		case R.id.zaixianjiaoyi:
			mIndex = 0;

			lastIndex = mIndex;
			fragment = new ZaiXianJiaoYiFragment();
			setFragment(fragment, layoutID, false);
			break;
		case R.id.dingdanguanli:
			mIndex = 1;
			fragment = new OrderGuanLiFragment();
			if (isNeedLogin()) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				lastIndex = mIndex;
				setFragment(fragment, layoutID, false);
			}
			break;

		case R.id.chanpinjieshao:
			mIndex = 2;

			lastIndex = mIndex;
			fragment = new ChanPinJieShaoFragment();
			setFragment(fragment, layoutID, false);
			break;
		case R.id.gongsijieshao:
			mIndex = 3;
			lastIndex = mIndex;
			fragment = new GongSiJieShaoFragment();
			setFragment(fragment, layoutID, false);
			break;
		case R.id.gengduo:
			mIndex = 4;
			lastIndex = mIndex;
			fragment = new MoreFragment();
			setFragment(fragment, layoutID, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both indices are reset to -1 once the activity is destroyed.
		lastIndex = -1;
		mIndex = -1;
	}
}
