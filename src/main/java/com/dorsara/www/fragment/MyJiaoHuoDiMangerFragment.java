/*
 * Shows the user's delivery warehouses in a pull-to-refresh list whose rows swipe open to a delete
 * button. The list loads when the view is created, again after a pull-down, and after a successful
 * delete. Server replies arrive in onTaskComplete and are told apart by token. Delete and edit are
 * refused for accounts whose IsMain equals User.NOTMAIN. Otherwise delete stores the row's ID in
 * wid and opens a password dialog, and the dialog callback sends that ID with the MD5 of the typed
 * password. Tapping a row shows AddJiaoHuoDiFragment in update mode, with the row's JSON as its
 * argument.
 */
package com.dorsara.www.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.dorsara.www.R;
import com.dorsara.www.adapter.ResInfoAdapter;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.DialogCallBack;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.view.AlertDialog_PSW;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJiaoHuoDiMangerFragment extends BaseFramgent implements
		SwipeMenuListView.OnMenuItemClickListener, AsyncTaskCompleteListener<JSONObject>,
		DialogCallBack, AdapterView.OnItemClickListener {
	/**
	 * Tokens passed with each request and returned to onTaskComplete to tell a list load from a
	 * delete.
	 */
	private static final String TOKEN_DELWARE = "delware";
	private RadioGroup rg_ccwl_tab_top_menu;
	private PullToRefreshSwipeListView mySwipeListView;
	private SwipeMenuListView listView;
	private static final String TOKEN_WARE = "getware";
	private Handler handler;
	private ResInfoAdapter adapter;
	private SwipeMenuCreator creator;
	/**
	 * Set in onMenuItemClick before the dialog appears and read by callback, so it always names
	 * the last row whose delete was tapped.
	 */
	private String wid;
	private AlertDialog_PSW dialog_psw;
	private String ismain;
	private PermanentSavedObject permanentSavedObject = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myjiaohuodi, null);
		// The saved user must be loaded before init, because init calls getWare, which reads it to
		// get Mid.
		permanentSavedObject = (PermanentSavedObject) spu
				.getInfo("info_user");

		init(view);
		User user = permanentSavedObject.getUser();
		ismain = user.getIsMain();
		return view;
	}

	private void init(View view) {
		handler = new Handler();
		dialog_psw = new AlertDialog_PSW(getActivity());
		initView(view);
		getWare();

	}

	private void initView(View view) {

		mySwipeListView = (PullToRefreshSwipeListView) wu
				.getSpecialWidget(view, "cangku");
		mySwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {

						// The reload waits 1000 ms. onRefreshComplete runs right after the request
						// is sent, not when its reply arrives.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getWare();
								mySwipeListView.onRefreshComplete();
							}
						}, 1000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {

					}

				});
		// The swipe menu and click listeners attach to the inner SwipeMenuListView, not to the
		// pull-to-refresh wrapper.
		listView = mySwipeListView.getRefreshableView();

		adapter = ResInfoAdapter.newInstance(getActivity());
		initSwipeMenuCreator();
	}

	private void initSwipeMenuCreator() {
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(90);
				deleteItem.setIcon(wu.getDrawable("ic_delete"));
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this); 
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The creator adds a single item, so index 0 is the delete button.
		switch (index) {
		case 0:
			if (ismain.equals(User.NOTMAIN)) {
				wu.showMsg_By_String(getResources()
						.getString(R.string.nozhulevel2));
			} else {
				dialog_psw.setCallBack(this);
				dialog_psw.showDialog();
				dialog_psw.setTitle("警告！！");
				dialog_psw.setMsg("请输入交易密码");
				JSONObject item = adapter.getItem(position);
				try {
					// If the row has no "ID", the exception is only printed and wid keeps its
					// previous value.
					wid = item.getString("ID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		if (result != null) {
			try {
				// A "Success" of 1 is dispatched by token. Any other value shows the decoded
				// "Message", and a null result shows a generic error.
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_WARE)) {
						// The adapter is reattached to the list on every load.
						adapter.setLayout(ResInfoAdapter.LAYOUT_WODEJIAOHUODI);
						adapter.setList(result.getJSONArray("Results"));
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (token.equals(TOKEN_DELWARE)) {
						wu.showMsg_By_String("删除成功");
						getWare();
					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			wu.showMsg_By_String("接口出问题了");
		}
	}

	@Override
	public void onResume() {
		// Checks the first tab of the activity's top menu on every resume.
		super.onResume();
		((RadioButton) ((RadioGroup) getActivity().findViewById(
				R.id.cangku_tab_top_menu)).getChildAt(0)).setChecked(true);
	}

	@Override
	public void callback(Map<String, Object> map, View v) {
		// The dialog returns the typed password under "psd", and it is hashed before it is sent.
		deldata(wid, EncryptionUtil.md5(map.get("psd").toString()));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (ismain.equals(User.NOTMAIN)) {
			wu.showMsg_By_String(getResources()
					.getString(R.string.nozhulevel2));
		} else {
			Bundle bundle = new Bundle();
			// Item-click positions are one higher than adapter positions here, so the first row
			// (position 1) maps to adapter item 0. The menu click above uses its position
			// directly.
			bundle.putString("json",
					adapter.getItem(position - 1).toString());
			bundle.putString("flag", AddJiaoHuoDiFragment.FLAG_UPDATE);
			BaseFramgent fragment = new AddJiaoHuoDiFragment();
			fragment.setArguments(bundle);
			setFragment(fragment, R.id.cangku_content, true);
		}
	}

	/**
	 * 获取交货仓库
	 */
	private void getWare() {
		// Only getWare clears params. A delete request therefore also carries the Mid left by the
		// last getWare, while deldata overwrites mod and action and adds WareId and ComfirmPass.
		params.clear();
		params.put("mod", "orderbuy");
		User user = permanentSavedObject.getUser();
		params.put("Mid", user.getMid());
		params.put("action", "ZgdzwzGetWare");
		httpRequestHelper.sendHTData2Server(this, TOKEN_WARE, params, true);
	}

	/**
	 * 删除交货地
	 * 
	 */
	private void deldata(String wid, String psw) {
		params.put("mod", "orderbuy");
		params.put("action", "ZgdzwzDelWare");
		params.put("WareId", wid);
		params.put("ComfirmPass", psw);
		httpRequestHelper.sendHTData2Server(this, TOKEN_DELWARE, params, true);
	}
}
