/*
 * Shows two top tabs for delivery addresses. Child 0 shows MyJiaoHuoDiMangerFragment and child 1
 * shows AddJiaoHuoDiFragment, each placed in cangku_content when its tab is checked. The
 * "choosetype" extra picks the starting tab, and the value "add" opens tab 1. Tab 1 is hidden when
 * the saved user's getIsMain equals User.NOTMAIN.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.fragment.AddJiaoHuoDiFragment;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.fragment.MyJiaoHuoDiMangerFragment;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;

public class JiaoHuoDiZhiActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Extra key whose value CHOOSETYPE_1 ("add") starts on the add tab.
	 */
	public static final String BUNDLE_CHOOSE_TYPE = "choosetype";
	private static final String JIAOHUODIZHI = "交货地址";
	public static final String CHOOSETYPE_1 = "add";

	private RadioGroup rg_ccwl_tab_top_menu;
	private BaseFramgent fragment;
	private Intent intent;

	private  PermanentSavedObject permanentSavedObject = null;
	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_jiaohuodizhi);
		super.onCreate(savedInstanceState);
		intent = new Intent();
		bundle = getIntent().getExtras();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText(JIAOHUODIZHI);
		
		btn_back = (Button) findViewById(R.id.back);
		rg_ccwl_tab_top_menu = (RadioGroup) findViewById(R.id.cangku_tab_top_menu);
		rg_ccwl_tab_top_menu.setOnCheckedChangeListener(this);
		// With extras present but choosetype other than "add", no tab is checked here, so no
		// fragment appears until the user picks a tab.
		if (bundle != null) {
			String str_choosetype = bundle.getString(BUNDLE_CHOOSE_TYPE);
			if(str_choosetype.equals(CHOOSETYPE_1))	{
				((RadioButton) rg_ccwl_tab_top_menu.getChildAt(1)).setChecked(true);
			}
		}else{
			((RadioButton) rg_ccwl_tab_top_menu.getChildAt(0)).setChecked(true);	
		}
		// Reads the saved user to decide whether the add tab stays visible.
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		User user = permanentSavedObject.getUser();

		if (user.getIsMain().equals(User.NOTMAIN)) {
			rg_ccwl_tab_top_menu.getChildAt(1).setVisibility(View.GONE);
		}
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tabs are matched by the ids of the group's children, so the fragment choice follows
		// child order, not a fixed resource id.
		if (checkedId == group.getChildAt(1).getId()) {
			fragment =  new AddJiaoHuoDiFragment();
		} else if (checkedId == group.getChildAt(0).getId()) {
			fragment = new MyJiaoHuoDiMangerFragment();
		}
		// setFragment runs with whichever fragment was last assigned, and each check builds a new
		// instance.
		setFragment(fragment, R.id.cangku_content, false);
	}
}
