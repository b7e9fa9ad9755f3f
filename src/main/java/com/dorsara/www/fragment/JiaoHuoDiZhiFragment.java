/*
 * Puts a radio-button tab bar on top and swaps a child fragment into R.id.cangku_content whenever
 * the checked button changes. The first button shows MyJiaoHuoDiMangerFragment and the second
 * shows AddJiaoHuoDiFragment. Checking the first button in initView fires onCheckedChanged, so the
 * first tab's fragment appears as soon as the view is built.
 */
package com.dorsara.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsara.www.R;

public class JiaoHuoDiZhiFragment extends BaseFramgent implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg_ccwl_tab_top_menu;
	private BaseFramgent fragment;
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_jiaohuodizhi, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// 顶部的菜单
		rg_ccwl_tab_top_menu = (RadioGroup) view
				.findViewById(R.id.cangku_tab_top_menu);
		rg_ccwl_tab_top_menu.setOnCheckedChangeListener(this);
		// 设置默认顶部中的按钮被选中
		((RadioButton) rg_ccwl_tab_top_menu.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The third child builds no new fragment, so whichever fragment was built last is passed
		// to setFragment again.
		if (checkedId == group.getChildAt(1).getId()) {
			fragment = new AddJiaoHuoDiFragment();
		} else if (checkedId == group.getChildAt(0).getId()) {
			fragment = new MyJiaoHuoDiMangerFragment();
		} else if (checkedId == group.getChildAt(2).getId()) {
		}
		setFragment(fragment, R.id.cangku_content, false);
	}

}
