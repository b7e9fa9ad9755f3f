/*
 * Shows member applications in three tabs. Each check change builds a new MemberShenHeListFragment
 * whose Type argument selects pending, approved or rejected, and places it in shenhe_content,
 * replacing whatever tab was shown before.
 */
package com.dorsara.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.fragment.MemberShenHeListFragment;

/**
 * 会员审核：待审核、已审核、已拒绝三个标签，各显示一个 MemberShenHeListFragment
 */
public class MemberShenHeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_shenhe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_membershenhe);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("会员审核");
		rg_shenhe = (RadioGroup) findViewById(R.id.shenhe_menu);
		rg_shenhe.setOnCheckedChangeListener(this);
		((RadioButton) rg_shenhe.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String type = null;
		// Tabs are matched by child position, so the order of the three buttons in the layout
		// decides which type each one gets.
		if (checkedId == group.getChildAt(0).getId()) {
			type = MemberShenHeListFragment.TYPE_DSH;
		} else if (checkedId == group.getChildAt(1).getId()) {
			type = MemberShenHeListFragment.TYPE_YSH;
		} else if (checkedId == group.getChildAt(2).getId()) {
			type = MemberShenHeListFragment.TYPE_YQX;
		}
		// Any other id, such as -1 when the group is cleared, changes nothing.
		if (type == null)
			return;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			// Every button is recoloured, so only the checked one uses main_color.
			rb.setTextColor(getResources().getColor(rb.getId() == checkedId ? R.color.main_color : R.color.black));
		}
		MemberShenHeListFragment fragment = new MemberShenHeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Type", type);
		fragment.setArguments(bundle);
		setFragment(fragment, R.id.shenhe_content, false);
	}
}
