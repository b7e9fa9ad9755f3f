/*
 * Adds page-by-page loading to a pull-to-refresh list. initList wires the list to this fragment
 * and the given adapter. getData clears params, lets the subclass add its keys and appends Page
 * and Records. Each reply replaces the adapter's rows with that one page. page and isLastPage are
 * shared with subclasses, which reset them when their query changes.
 */
package com.dorsara.www.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsara.www.R;
import com.dorsara.www.adapter.SpinerPopBaseAdpater;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.tools.MyRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页的下拉列表，每页50条，下拉上一页，上拉下一页。子类在 onCreateView 中用 initList 接上列表和行，
 * 在 putParams 中放本列表的请求参数，在 onRowClick 中处理点击。
 */
public abstract class PageListFragment extends BaseFramgent implements
		AsyncTaskCompleteListener<JSONObject>, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TOKEN_DATA = "getdata";
	/**
	 * Sent as Records; a reply shorter than this marks the last page.
	 */
	private static final int RECORDS = 50;
	private PullToRefreshListView pullToRefresh;
	protected SpinerPopBaseAdpater adapter;
	protected int page = 1;// 当前页
	protected boolean isLastPage = false;

	/** view 中的下拉列表 listId 用 adapter 显示行 */
	protected void initList(View view, int listId, SpinerPopBaseAdpater adapter) {
		pullToRefresh = (PullToRefreshListView) view.findViewById(listId);
		// BOTH allows pulls from the top and the bottom, which arrive at the two onPull callbacks.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(this);
		ListView listView = pullToRefresh.getRefreshableView();
		listView.setOnItemClickListener(this);
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/** 本列表的请求参数（Page、Records 除外） */
	protected abstract void putParams();

	protected abstract void onRowClick(JSONObject json);

	/** 一页数据到了、显示之前 */
	protected void onPageLoaded() {
	}

	protected void getData(int page_no) {
		params.clear();
		// Subclass keys go in first; Page and Records are put after them, so they win over any
		// keys of the same name.
		putParams();
		params.put("Page", String.valueOf(page_no));
		params.put("Records", String.valueOf(RECORDS));
		httpRequestHelper.sendHTData2Server(this, TOKEN_DATA, params, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page 1 stays at 1, so pulling down there just reloads it.
		if (page > 1)
			page--;
		getData(page);
		// A MyRunnable for the list is posted one second later, whether or not the reply has
		// arrived.
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With isLastPage set no request is sent, so no page beyond the last known one is asked
		// for.
		if (isLastPage) {
			wu.showMsg_By_ID("arrive_buttom");
		} else {
			// page advances before the reply; an empty reply moves it back in onTaskComplete.
			page++;
			getData(page);
		}
		pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
	}

	@Override
	public void onTaskComplete(JSONObject result, String token) {
		try {
			if (result != null) {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_DATA)) {
						JSONArray arrs = result.isNull("Results") ? new JSONArray()
								: result.getJSONArray("Results");
						// An empty page after the first keeps the rows shown and steps back.
						if (arrs.length() == 0 && page > 1) {
							// Example: at page 3 an empty reply sets page back to 2 and isLastPage
							// to true, while page 2's rows stay shown.
							page--;
							isLastPage = true;
							wu.showMsg_By_ID("arrive_buttom");
							return;
						}
						// An empty page 1 still reaches here and empties the list.
						onPageLoaded();
						// A full page of 50 leaves isLastPage false even if nothing follows; the
						// next pull-up then gets an empty page and takes the branch above.
						isLastPage = arrs.length() < RECORDS;
						// Rows are replaced, not appended, so the list holds one page at a time.
						adapter.setList(arrs);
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
		// Index 0 of the list is the pull-to-refresh header, hence position - 1.
		int index = position - 1;
		// A tap on the header or on a row beyond the adapter's count is ignored.
		if (index < 0 || index >= adapter.getCount()) {
			return;
		}
		onRowClick(adapter.getItem(index));
	}
}
