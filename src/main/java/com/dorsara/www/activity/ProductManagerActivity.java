/*
 * Lists the zone's products for sale. The owner can change a product's price by tapping its row,
 * or delete it by swiping left and entering the trade password. Each request carries a token;
 * onTaskComplete uses the token to refill the adapter, or to reload the list after a price change
 * or a delete succeeds. Deletion spans two callbacks: onMenuItemClick stores the id in delId and
 * opens the password dialog, and callback later sends delId with the password.
 */
package com.dorsara.www.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.dorsara.www.R;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;
import com.dorsara.www.dialog.BaseDaiLog;
import com.dorsara.www.dialog.WarningAlertDialog;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.DialogCallBack;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.view.AlertDialog_PSW;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品维护(专区主人的主账号)：在售产品列表，点击修改价格，左滑删除(需交易密码)
 */
public class ProductManagerActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>,
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, DialogCallBack {

	private static final String TOKEN_LIST = "getlist";
	private static final String TOKEN_PRICE = "updateprice";
	private static final String TOKEN_DEL = "delres";

	private PullToRefreshSwipeListView mySwipeListView;
	private SwipeMenuListView listView;
	private SwipeMenuCreator creator;
	private AlertDialog_PSW dialog_psw;
	private Handler handler;
	private TextView tv_empty;
	/** 等待交易密码确认删除的产品id */
	private String delId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_productmanager);
		super.onCreate(savedInstanceState);
		init();
		getList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_back.setVisibility(View.VISIBLE);
	}

	private void init() {
		// Created in onCreate on the main thread, so the delayed refresh runnables also run there.
		handler = new Handler();
		dialog = new WarningAlertDialog(this);
		dialog_psw = new AlertDialog_PSW(this);
		dialog_psw.setCallBack(this);

		tv_title = (TextView) findViewById(R.id.titleaname);
		tv_title.setText("产品维护");
		tv_empty = (TextView) findViewById(R.id.productmanager_empty);

		mySwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.productmanager_listview);
		mySwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// After one second a new list request is sent and the refresh animation ends at
				// once; the rows update later, in onTaskComplete.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getList();
						mySwipeListView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Pull-up loads nothing more, because getList always asks for page 1; it only ends
				// the refresh after a second.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mySwipeListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		listView = mySwipeListView.getRefreshableView();
		adapter = new SpinerPopBaseAdpater(this, R.layout.item_productmanager_row) {
			/** 一行一个产品：品名、直径、强度、锌层重量（base64，与 XinCaiGouCreator 的解码一致）、价格 */
			@Override
			protected void bindView(View row, JSONObject item) {
				setText(row, R.id.pm_pinming, decode(item, "pinming"));
				setText(row, R.id.pm_dim, decode(item, "dim"));
				setText(row, R.id.pm_mpa, decode(item, "mpa"));
				setText(row, R.id.pm_xincengweight, decode(item, "XinCengWeight"));
				setText(row, R.id.pm_price, item.optString("Price"));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		initSwipeMenuCreator();
	}

	private void initSwipeMenuCreator() {
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(90);
				deleteItem.setIcon(wu.getDrawable("ic_delete"));
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
	}

	private void getList() {
		params.clear();
		params.put("mod", "HshjResource");
		params.put("action", "HshjGetResourceList");
		// Only page 1 with up to 50 records is requested, on every load.
		params.put("Page", "1");
		params.put("Records", "50");
		httpRequestHelper.sendHTData2Server(this, TOKEN_LIST, params, true);
	}

	private void updatePrice(String id, String price) {
		params.clear();
		params.put("mod", "HshjResource");
		params.put("action", "HshjUpdateResourcePrice");
		params.put("id", id);
		params.put("Price", price);
		httpRequestHelper.sendHTData2Server(this, TOKEN_PRICE, params, true);
	}

	private void delRes(String id, String psw) {
		params.clear();
		params.put("mod", "HshjResource");
		params.put("action", "HshjDelResource");
		params.put("id", id);
		// Only the MD5 hash of the trade password is sent.
		params.put("TradePassword", EncryptionUtil.md5(psw));
		httpRequestHelper.sendHTData2Server(this, TOKEN_DEL, params, true);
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
					// The empty hint follows the adapter count after every load, so a later
					// non-empty result hides it again.
					tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} else if (token.equals(TOKEN_PRICE)) {
					wu.showMsg_By_String("价格修改成功");
					// The list is reloaded so the row shows the price the server now holds.
					getList();
				} else if (token.equals(TOKEN_DEL)) {
					wu.showMsg_By_String("删除成功");
					getList();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有一个下拉刷新的头，所以减一
		final JSONObject json = adapter.getItem(position - 1);
		if (json == null)
			return;
		dialog.showDialog();
		dialog.setMsg("当前价格:" + json.optString("Price") + "元");
		dialog.showET("请输入新价格");
		dialog.setonSureButtonListener(new BaseDaiLog.OnSureButtonListener() {
			@Override
			public void onSureclick(View v) {
				// The trimmed value must be non-empty and pass isPrice. For example, "12.5" is
				// sent, while "-1" and "abc" both get the format message.
				String value = dialog.getNameValue();
				value = value == null ? "" : value.trim();
				if (value.length() == 0) {
					wu.showMsg_By_String("请输入新价格");
				} else if (!isPrice(value)) {
					wu.showMsg_By_String("价格格式不正确");
				} else {
					updatePrice(json.optString("id"), value);
					// The dialog stays open on bad input so the user can correct it; it closes
					// only once a request has been sent.
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Accepts any text Double.parseDouble takes whose value is zero or more. "0" and "12.50" pass;
	 * "-3" fails the comparison and "1,2" throws, so both return false.
	 */
	private boolean isPrice(String value) {
		try {
			return Double.parseDouble(value) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// 只有一个删除项
		switch (index) {
		case 0:
			// The id is kept in delId because the password arrives later, in callback, not here.
			delId = adapter.getItem(position).optString("id");
			dialog_psw.showDialog();
			dialog_psw.setTitle("警告！！");
			dialog_psw.setMsg("删除该产品，请输入交易密码");
			break;
		}
	}

	@Override
	public void callback(Map<String, Object> map, View v) {
		String psd = map.get("psd").toString();
		// An empty password stops here and keeps delId, so the next confirm in the same dialog
		// deletes the same product.
		if (psd.length() == 0) {
			wu.showMsg_By_String("请输入交易密码");
			return;
		}
		delRes(delId, psd);
	}
}
