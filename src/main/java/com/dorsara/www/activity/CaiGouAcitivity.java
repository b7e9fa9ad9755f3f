/*
 * Purchase screen with two tab buttons that swap fragments into R.id.caigou_content. The first tab
 * shows XinCaiGouFragment with the launching intent's extras as arguments. The second shows
 * DingQiCaiGouFragment with no arguments. Fragments report back through xianHuoCallBack, which
 * recolours and enables or disables the tabs. Neither swap goes on the back stack, so the back key
 * closes the screen.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.fragment.BaseFramgent;
import com.dorsara.www.fragment.DingQiCaiGouFragment;
import com.dorsara.www.fragment.XinCaiGouFragment;
import com.dorsara.www.interfaces.FragmentCallBack;

/**
 * 采购主页
 * 
 * @ClassName:CaiGouAcitivity
 */
public class CaiGouAcitivity extends BaseActivity implements View.OnClickListener,
		FragmentCallBack {
	private BaseFramgent fragment;
	private Bundle bundle = null;
	private Button btn_xincaigou, btn_dingqicaigou, btn_lastClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and the first fragment are set before super.onCreate, so BaseActivity
		// finds the back button in this layout.
		setContentView(R.layout.activity_caigou);
		initView();
		initValue();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("CaiGouAcitivity", "销毁额吗");
	}

	private void initView() {
		btn_xincaigou = (Button) findViewById(R.id.xincaigou);
		btn_lastClick = btn_xincaigou;
		btn_xincaigou.setOnClickListener(this);
		btn_dingqicaigou = (Button) findViewById(R.id.dingqicaigou);
		btn_dingqicaigou.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.titleaname);
	}

	private void initValue() {
		tv_title.setText("定制产品");
		setXinCaiGou();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.xincaigou:
			setXinCaiGou();
			break;

		case R.id.dingqicaigou:
			fragment = new DingQiCaiGouFragment();
			setFragment(fragment, R.id.caigou_content, false, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Each call creates a new fragment and passes the launching extras again, so returning to this
	 * tab starts from fresh state.
	 */
	private void setXinCaiGou() {
		fragment = new XinCaiGouFragment();
		Intent intent = this.getIntent();
		bundle = intent.getExtras();
		fragment.setArguments(bundle);
		setFragment(fragment, R.id.caigou_content, false, null);
	}

	@Override
	public void xianHuoCallBack(Bundle bundle) {
		// Missing "btn" or "btn2" keys read as false, which disables the matching button.
		setBtnCanClick(bundle.getBoolean("btn"), bundle.getBoolean("btn2"));
	}

	/**
	 * Example: btn=false, btn2=true colours the first tab main_color and disables it, while the
	 * second tab turns black and stays clickable.
	 */
	private void setBtnCanClick(boolean btn, boolean btn2) {
		if (!btn) {
			btn_xincaigou.setTextColor(getResources().getColor(R.color.main_color));
			btn_dingqicaigou.setTextColor(getResources().getColor(R.color.black));
		} else {
			btn_dingqicaigou.setTextColor(getResources().getColor(R.color.main_color));
			btn_xincaigou.setTextColor(getResources().getColor(R.color.black));
		}
		btn_xincaigou.setEnabled(btn);
		btn_dingqicaigou.setEnabled(btn2);
	}
}
