/*
 * Shows the app name from string resources and the installed versionName read from the package
 * manager.
 */
package com.dorsara.www.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsara.www.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	private TextView tv_name, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The back button is shown again on every resume.
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("关于");
		tv_name = (TextView) findViewById(R.id.about_name);
		tv_version = (TextView) findViewById(R.id.about_version);

		tv_name.setText(R.string.app_name);
		String version = "";
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the lookup fails, or versionName is null, only the "版本号:" prefix is shown.
		tv_version.setText("版本号:" + (version == null ? "" : version));
	}
}
