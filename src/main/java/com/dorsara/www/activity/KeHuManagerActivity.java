/*
 * Lists the customers of the stored account 50 records per page, one page at a time, with pull
 * gestures to move between pages. yanzhen closes the activity for users without access. onResume
 * and both pull handlers call getDatas, and onTaskComplete replaces the adapter's rows with each
 * reply. Tapping a row starts KeHuEditActivity with that row's JSON text under FLAG_KEY.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.dorsara.www.R;
import com.dorsara.www.adapter.KeHuManagerAdapter;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeHuManagerActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>, AdapterView.OnItemClickListener {

    /**
     * Key shared with KeHuEditActivity, which reads the record string under it.
     */
    public static final String FLAG_KEY = "bundle_key";
    private String isHshj;
    private Handler handler;
    private static final String TOKEN = "getdata";
    private PermanentSavedObject permanentSavedObject = null;
    private PullToRefreshSwipeListView mySwipeListView;
    private SwipeMenuListView listView;
    private SwipeMenuCreator creator;
    private KeHuManagerAdapter adapter;
    /**
     * 1-based page number sent with every request; it survives onResume, so returning from the
     * edit screen reloads the same page.
     */
    private int current_page = 1;
    /**
     * Set from the last reply; true when that reply had fewer than 50 rows.
     */
    private boolean isLastPage = false;
    private Bundle bundle;
    private Intent intent;
    private String kehuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_kehumanager);
        super.onCreate(savedInstanceState);
        yanzhen();
        handler = new Handler();
        intent = new Intent();
        init();
    }

    @Override
    public void onResume() {
        getDatas(current_page);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the activity when no user is stored or isHshj is "2". finish does not stop onCreate,
     * so init still runs afterwards.
     */
    private void yanzhen() {
        permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
        if (permanentSavedObject != null) {
            User user = permanentSavedObject.getUser();
            isHshj = user.getIsHshj();
        }
        if (isHshj == null || isHshj.equals("2")) {
            finish();
           wu.showMsg_By_ID("nolevel");
        }
    }

    private void init() {
        btn_back.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.titleaname);
        tv_title.setText(getResources().getString(R.string.kehuguanli1));
        mySwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.kehumanagerlist_listview);
        mySwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        mySwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Acts after a 1000 ms delay. On page 1 it reloads page 1; otherwise it steps back
                // one page, so page 3 becomes 2.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wu.showMsg_By_ID("arrive_top");
                        if (current_page == 1) {
                            getDatas(current_page);
                        } else {
                            current_page--;
                            getDatas(current_page);
                        }
                        mySwipeListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // pullup
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves forward only when the last reply was a full page; the refresh
                        // indicator is closed in both cases.
                        if (isLastPage) {
                            wu.showMsg_By_ID("arrive_buttom");
                        } else {
                            current_page++;
                            getDatas(current_page);
                        }
                        mySwipeListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        listView = mySwipeListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = KeHuManagerAdapter.newInstance(this);
    }

    @Override
    public void onTaskComplete(JSONObject result, String token) {
        if (result != null) {
            try {
                if (result.getString("Success").equals("1")) {
                    if (token.equals(TOKEN)) {
                        JSONArray arrs = result.getJSONArray("Results");
                        // Example: 37 rows marks the last page. Exactly 50 rows does not, so the
                        // next pull-up may return an empty page.
                        if (arrs.length() < 50) {
                            isLastPage = true;
                        } else {
                            isLastPage = false;
                        }
                        // The adapter receives only the new page's rows, so the list shows one
                        // page at a time.
                        adapter.setList(arrs);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        mySwipeListView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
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

    }

    /**
     * The request is built from current_page; every caller passes that same value as page.
     */
    private void getDatas(int page) {
        params.clear();
        params.put("action", "ZoneAppGetCustomerList");
        params.put("mod", "ZoneAppInfo");
        params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
        // "-1" asks for all customers, unlike KeHuEditActivity.getrgdata, which passes one
        // customer id.
        params.put("id", "-1");
        params.put("Page", current_page + "");
        params.put("Records", "50");
        httpRequestHelper.sendHTData2Server(this, TOKEN, params, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bundle = new Bundle();
        // The list has a pull-to-refresh header row, so shift by one
        bundle.putString(FLAG_KEY, adapter.getItem(position - 1).toString());
        intent.putExtras(bundle);
        intent.setClass(this, KeHuEditActivity.class);
        startActivity(intent);
    }

}
