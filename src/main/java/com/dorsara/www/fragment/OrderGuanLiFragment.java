/*
 * Order management screen with a three-tab radio group. Each tab change builds a new
 * OrderGuanLiListFragment for the matching order type and places it in the order content area. The
 * first tab is checked during init, which fires the listener and loads the first list.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.R;

public class OrderGuanLiFragment extends BaseFramgent implements

		RadioGroup.OnCheckedChangeListener {
	private static final String TOKEN_DATA = "getdata";
	private RadioGroup rg_Danding;
	private OrderGuanLiListFragment fragment;
	private String type = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ordermanger, null);

		init(view);

		return view;
	}

	/**
	 * 
	 * @功能：初始化
	 * @方法名：init
	 * @param view
	 */
	private void init(View view) {
		// The listener is registered before initValue checks the first tab. Otherwise that first
		// check would not load any list.
		initView(view);
		initListener();
		initValue(view);
	}
 

	private void initView(View view) {
		rg_Danding = (RadioGroup) view.findViewById(R.id.dingdan_menu);
		// The title lives in the hosting activity's layout, so it is looked up through
		// getActivity().
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);

	}

	private void initListener() {
		rg_Danding.setOnCheckedChangeListener(this);
	}

	private void initValue(View view) {
		((RadioButton) rg_Danding.getChildAt(0)).setChecked(true);
		tv_title.setText(getResources().getString(R.string.dingdanguanli));

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Bundle bundle = new Bundle();
		String type = null;
		fragment = new OrderGuanLiListFragment();

		// Tab 0 maps to TYPE_WEIQUEREN, tab 1 to TYPE_WEIWANCHENG and tab 2 to TYPE_YIWANCHENG.
		// Any other id leaves type null.
		if (checkedId == group.getChildAt(0).getId()) {
			type = OrderGuanLiListFragment.TYPE_WEIQUEREN;
		} else if (checkedId == group.getChildAt(1).getId()) {
			type = OrderGuanLiListFragment.TYPE_WEIWANCHENG;
		} else if (checkedId == group.getChildAt(2).getId()) {
			type = OrderGuanLiListFragment.TYPE_YIWANCHENG;
		}
		if (fragment.isVisible()) {
			
			getFragmentManager().popBackStack();
			fragment.setType(type);
		}
		else {
			
			// The list fragment reads the order type from the "Type" argument.
			bundle.putString("Type", type);
			fragment.setArguments(bundle);
			setFragment(fragment, R.id.order_content, false, null);
		}
	}
 
}
