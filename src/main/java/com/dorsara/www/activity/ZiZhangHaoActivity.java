/*
 * Lists the main account's sub-accounts. It opens AddZiZhangHaoActivity either to add one, from
 * the title button, or to edit a tapped one. The list is requested in onResume rather than
 * onCreate, so coming back from the add or edit screen reloads it. Both paths send FLAG_MAIN and a
 * tag of tag_add or tag_update; the edit path also passes the row's JSON as text.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子账号管理(主账号)：列出子账号，添加或修改
 */
public class ZiZhangHaoActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TOKEN_LIST = "getlist";
	/**
	 * These tag values tell AddZiZhangHaoActivity whether it starts empty or fills in from
	 * tag_json.
	 */
	private static final String TAG_ADD = "tag_add";
	private static final String TAG_UPDATE = "tag_update";

	private ListView listView;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zizhanghao);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
		getList();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("子账号管理");
		// btn_opt is the inherited title-bar button, given an add label and shown only on this
		// screen.
		btn_opt = (Button) findViewById(R.id.opt);
		btn_opt.setText("添加");
		btn_opt.setVisibility(View.VISIBLE);
		btn_opt.setOnClickListener(this);

		tv_empty = (TextView) findViewById(R.id.zizhanghao_empty);
		listView = (ListView) findViewById(R.id.zizhanghao_list);
		adapter = new SpinerPopBaseAdpater(this, R.layout.item_zizhanghao_row) {
			/** 一行一个子账号：用户名、真实姓名（base64）、手机 */
			@Override
			protected void bindView(View row, JSONObject item) {
				setText(row, R.id.zzh_username, decode(item, "username"));
				setText(row, R.id.zzh_realname, decode(item, "realname"));
				setText(row, R.id.zzh_mobile, item.optString("mobile"));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void getList() {
		params.clear();
		params.put("mod", "Account");
		params.put("action", "GetSubAccountList");
		params.put("Userid", "-1");
		httpRequestHelper.sendHTData2Server(this, TOKEN_LIST, params, true);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		if (result == null) {
			wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
			return;
		}
		try {
			if (result.getInt("Success") == 1) {
				if (token.equals(TOKEN_LIST)) {
					adapter.setResults(result);
					// The empty hint follows each load, so it shows when the account has no
					// sub-accounts and hides again once one exists.
					tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			} else {
				wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_opt.getId()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(AddZiZhangHaoActivity.FLAG, AddZiZhangHaoActivity.FLAG_MAIN);
			bundle.putString("tag", TAG_ADD);
			intent.putExtras(bundle);
			intent.setClass(this, AddZiZhangHaoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header, so position is the adapter index directly, unlike the product
		// list, which subtracts one.
		JSONObject json = adapter.getItem(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(AddZiZhangHaoActivity.FLAG, AddZiZhangHaoActivity.FLAG_MAIN);
		bundle.putString("tag", TAG_UPDATE);
		// 原样传递，AddZiZhangHaoActivity 自己解码
		bundle.putString("tag_json", json.toString());
		intent.putExtras(bundle);
		intent.setClass(this, AddZiZhangHaoActivity.class);
		startActivity(intent);
	}
}
