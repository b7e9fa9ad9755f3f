/*
 * Shows a paged, pull-to-refresh list from GetReviewedCustomerList, filtered by a Type argument,
 * and opens SetShenHeActivity with a tapped row's fields. The type read in onCreate picks the
 * adapter mode, the header block made visible, and the request filter. All requests go through
 * getData. onTaskComplete replaces the adapter rows or, for an empty page after the first, keeps
 * the rows, sets isLastPage and steps page back. Requests are sent both when the view is built and
 * on every resume.
 */
package com.dorsara.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsara.www.R;
import com.dorsara.www.activity.SetShenHeActivity;
import com.dorsara.www.adapter.MemberShenHeAdapter;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.MyRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberShenHeListFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TOKEN_DATA = "getdata";
	private View view;
	private LinearLayout ll_daishenhe, ll_yishenhe, ll_yiquxiao;
	private MemberShenHeAdapter adapter;
	private Context cxt;
	private String type = null;
	private String type1 = null;
	private MemberShenHeListFragment fragment;
	private ListView listView = null;
	private PullToRefreshListView pullToRefresh;
	private int page = 1;// 当前页
	/**
	 * updatetitle compares type against these three values to choose which header block to reveal.
	 */
	public static final String TYPE_DSH = "1";
	public static final String TYPE_YSH = "2";
	public static final String TYPE_YQX = "3";
	private boolean isLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MemberShenHeListFragment();
		cxt = getActivity();
		// The fragment must be created with arguments containing "Type", and init later needs that
		// value to be numeric.
		type = getArguments().getString("Type");
		fragment.setType1(type);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume requests page 1, and later pulls continue from there.
		page = 1;
		getData(type, page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_membershenhe_list, null);
		init(view);
		return view;
	}

	private void updatetitle() {
		// A type outside the three constants leaves every header block as the layout defines it.
		if (type.equals(TYPE_DSH)) {
			ll_daishenhe.setVisibility(View.VISIBLE);
		} else if (type.equals(TYPE_YSH)) {
			ll_yishenhe.setVisibility(View.VISIBLE);
		} else if (type.equals(TYPE_YQX)) {
			ll_yiquxiao.setVisibility(View.VISIBLE);
		}
	}

	private void init(View view) {
		ll_daishenhe = (LinearLayout) view.findViewById(R.id.ll_daishenhe);
		ll_yishenhe = (LinearLayout) view.findViewById(R.id.ll_yishenhe);
		ll_yiquxiao = (LinearLayout) view.findViewById(R.id.ll_yiqixiao);
		pullToRefresh = (PullToRefreshListView) view
				.findViewById(R.id.membershenhe_listview);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullToRefresh.getRefreshableView();
		// Integer.valueOf throws NumberFormatException for a non-numeric type.
		adapter = new MemberShenHeAdapter(cxt, Integer.valueOf(type));
		pullToRefresh.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		updatetitle();
		// onResume requests page 1 again right after this, so the first display sends two
		// requests.
		getData(type, page);
	}

	private void getData(String type, int page_no) {
		// Overwriting the field means later pulls keep using whatever filter was last requested.
		this.type = type;
		params.clear();
		params.put("action", "GetReviewedCustomerList");
		params.put("mod", "Account");
		// Appending "" turns a null type into the text "null".
		params.put("Type", type + "");
		params.put("Page", page_no);
		params.put("Records", "50");
		httpRequestHelper.sendHTData2Server(this, TOKEN_DATA, params, true);
	}

	public void setType(String type) {
		// Loads page 1 of the new type but leaves the page field as it was.
		getData(type, 1);
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (page > 1)
			page--;
		getData(type, page);
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up still sends a request at the last page. For example, after page 3 came back
		// empty, page is 2 and isLastPage is true; pull-up requests page 2 again, its rows clear
		// isLastPage, and the next pull-up tries page 3.
		if(!isLastPage)
			page++;
		getData(type, page);
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onTaskComplete(JSONObject result, String identify) {
		try {
			if (result != null) {
				if (result.getInt("Success") == 1) {
					JSONArray arrs;
					// isNull covers both a missing key and an explicit JSON null, and both are
					// treated as an empty result.
					if (result.isNull("Results")) {
						arrs = new JSONArray();
					} else {
						arrs = result.getJSONArray("Results");
					}

					// Responses under any other identifier pass the Success check but change
					// nothing.
					if (identify.equals(TOKEN_DATA)) {
						wu.showMsg_By_String(getResources().getString(
								R.string.shujugengxinchenggong));
						// An empty page after the first keeps the current rows and marks the last
						// page. page goes back to the page still shown.
						if(arrs.length() == 0&&page>1){
							isLastPage=true;	
							page--;
							return;
						}else{
							isLastPage=false;
						}
						// An empty page 1 reaches here and clears the list.
						adapter.setData(arrs);
						adapter.notifyDataSetChanged();
							}
				} else {
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
				}
			} else {
				wu.showMsg_By_String(getResources().getString(
						R.string.jiekouwenti));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject json = new JSONObject();
		// The position is shifted by one for the header row at position 0; the JSONObject created
		// above is discarded.
		json = adapter.getItem(position - 1);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		try {
			bundle.putString("Type", type);
			// A missing key stops filling at that field, so later extras are absent but the
			// activity still starts.
			bundle.putString("Mid", json.getString("Mid"));
			bundle.putString("Name", json.getString("Name"));
			bundle.putString("LinkMan", json.getString("LinkMan"));
			bundle.putString("Tel", json.getString("Tel"));
			bundle.putString("ShenQingLiYou", json.getString("ShenQingLiYou"));
			bundle.putString("Remark", json.getString("Remark"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		intent.setClass(getActivity(), SetShenHeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
