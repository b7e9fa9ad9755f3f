/*
 * Shows a paged list of records from the HshjDingQiCaiGouList action in a pull-to-refresh list,
 * and opens XinCaiGouFragment for a tapped row. Every request goes through getData with
 * current_page. onTaskComplete then either replaces the adapter's rows or, when a page after the
 * first comes back empty, sets isLastPage and keeps the rows already shown. Pulling down steps
 * current_page back and pulling up steps it forward. onAttach must succeed before onResume,
 * because onResume reports button flags through the host activity cast there.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsara.www.R;
import com.dorsara.www.adapter.DingQiCaiGouListAdapter;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.FragmentCallBack;
import com.dorsara.www.tools.MyRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingQiCaiGouFragment extends BaseFramgent implements AsyncTaskCompleteListener<JSONObject>,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "DingQiCaiGouFragment";
    private PullToRefreshListView pullToRefresh;
    private ListView listView = null;
    private static final String TOKEN_DATA = "getdata";
    private DingQiCaiGouListAdapter adapter;
    /**
     * Shared by both pull handlers and read by onTaskComplete; the pull-down handler never takes
     * it below 1.
     */
    private int current_page = 1;// 当前页
    /**
     * Set only when a page after the first returns no rows; while true, pull-up sends no request.
     */
    private boolean isLastPage = false;// 当前页是不是最后一页
    private FragmentCallBack fcallback;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingqicaigou, null);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.dingqilist_listview);
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh.setOnRefreshListener(this);
        listView = pullToRefresh.getRefreshableView();
        listView.setOnItemClickListener(this);
        // The adapter is attached to the list only after the first successful response.
        adapter = new DingQiCaiGouListAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads current_page rather than page 1, so returning from the detail
        // fragment reloads the page last requested.
        getData(current_page);
        Bundle bundle=new Bundle();
        bundle.putBoolean("btn", true);
        bundle.putBoolean("btn2",false);
        fcallback.xianHuoCallBack(bundle);
    }

    /**
     * 从服务器加载数据
     * 
     * @param currentPage
     */
    private void getData(int currentPage) {
        params.clear();
        params.put("action", "HshjDingQiCaiGouList");
        params.put("Page", currentPage);
        // Page size is fixed at 50 rows.
        params.put("Records", "50");
        params.put("mod", "HshjResource");
        // The reply arrives in onTaskComplete under the TOKEN_DATA identifier.
        httpRequestHelper.sendHTData2Server(this, TOKEN_DATA, params, true);
    }

    @Override
    public void onTaskComplete(final JSONObject result, String identify) {
        try {
            if (result != null) {
                if (result.getInt("Success") == 1) {
                    JSONArray arrs = result.getJSONArray("Results");
                    // This message also shows for an empty last page, before the early return.
                    wu.showMsg_By_String(getResources().getString(R.string.shujugengxinchenggong));
                    // For example, pulling up from page 2 requests page 3; if it is empty,
                    // isLastPage becomes true and page 2's rows stay, but current_page stays 3, so
                    // the next pull-down requests page 2. An empty page 1 falls through and clears
                    // the list.
                    if (arrs.length() == 0 && current_page > 1) {
                        isLastPage = true;
                        return;
                    } else {
                        isLastPage = false;
                    }
                    adapter.setData(arrs);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                } else {
                    // The server message goes through decode2String; an
                    // UnsupportedEncodingException from it is caught below.
                    wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
                }
            } else {
                wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XinCaiGouFragment caiGouFragment = new XinCaiGouFragment();
        // Subtracts one to skip the header row that the refreshable list places at position 0.
        JSONObject json = adapter.getItem(position - 1);
        Bundle bundle = new Bundle();
        try {
            // If the row has no id, the exception is logged and the fragment still opens, but
            // without DingQiId or origin.
            bundle.putString("DingQiId", json.getString("id"));
            bundle.putString("origin", "dingqicaigou");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        caiGouFragment.setArguments(bundle);
        setFragment(caiGouFragment, R.id.caigou_content, true, "test");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, page 3 becomes 2; at page 1 the same page is reloaded.
        if (current_page != 1) {
            current_page--;
        }
        getData(current_page);
        // MyRunnable is posted one second later whether or not the response has arrived.
        pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isLastPage) {
            // At the last page no request is sent and current_page is unchanged.
            wu.showMsg_By_ID("arrive_buttom");
        } else {
            current_page++;
            getData(current_page);
        }
        pullToRefresh.postDelayed(new MyRunnable(pullToRefresh), 1000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement FragmentCallBack fails here with a rethrown
            // ClassCastException naming the activity.
            fcallback = (FragmentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnGridViewSelectedListener");
        }

    }

}
