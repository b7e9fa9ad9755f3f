package com.dorsara.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.WieghtUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子账号管理(主账号)：列出子账号，添加或修改
 */
public class ZiZhangHaoActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TOKEN_LIST = "getlist";
	private static final String TAG_ADD = "tag_add";
	private static final String TAG_UPDATE = "tag_update";

	private ListView listView;
	private TextView tv_empty;
	private ZiZhangHaoAdapter adapter;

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
		btn_opt = (Button) findViewById(R.id.opt);
		btn_opt.setText("添加");
		btn_opt.setVisibility(View.VISIBLE);
		btn_opt.setOnClickListener(this);

		tv_empty = (TextView) findViewById(R.id.zizhanghao_empty);
		listView = (ListView) findViewById(R.id.zizhanghao_list);
		adapter = new ZiZhangHaoAdapter(this);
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
					JSONArray arrs;
					if (result.isNull("Results")) {
						arrs = new JSONArray();
					} else {
						arrs = result.getJSONArray("Results");
					}
					adapter.setList(arrs);
					adapter.notifyDataSetChanged();
					tv_empty.setVisibility(arrs.length() == 0 ? View.VISIBLE : View.GONE);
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
		JSONObject json = adapter.getItem(position);
		if (json == null)
			return;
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

	/**
	 * 子账号列表，一行一个子账号(用户名、真实姓名、手机)
	 */
	private static class ZiZhangHaoAdapter extends BaseAdapter {
		private JSONArray list = new JSONArray();
		private LayoutInflater inflater;
		private WieghtUtils wu;

		ZiZhangHaoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			wu = WieghtUtils.getInstanceWieght(context);
		}

		void setList(JSONArray list) {
			this.list = list == null ? new JSONArray() : list;
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return list.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_zizhanghao_row, parent, false);
				holder = new Holder();
				holder.tv_username = (TextView) convertView.findViewById(R.id.zzh_username);
				holder.tv_realname = (TextView) convertView.findViewById(R.id.zzh_realname);
				holder.tv_mobile = (TextView) convertView.findViewById(R.id.zzh_mobile);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSONObject json = getItem(position);
			if (json != null) {
				holder.tv_username.setText(decode(json.optString("username")));
				holder.tv_realname.setText(decode(json.optString("realname")));
				holder.tv_mobile.setText(json.optString("mobile"));
			}
			return convertView;
		}

		private String decode(String value) {
			try {
				return wu.decode2String(value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return value;
			}
		}

		private static class Holder {
			TextView tv_username, tv_realname, tv_mobile;
		}
	}
}
