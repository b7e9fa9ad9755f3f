/*
 * Shows one customer record, received as JSON text under KeHuManagerActivity.FLAG_KEY, and lets
 * the user pick a manager row and the FuKuanFangShi option, then submit the choice with a
 * password. onCreate parses the record's id and managerid. initview binds views and calls
 * zizhanghao, which adapts the layout to whether the stored user is main. Every onResume sends
 * three requests tagged GETDATA, GETRGDATA and GETJIANJIE, and onTaskComplete routes each reply by
 * its tag. The save button opens the password dialog, callback sends the UPDATE request, and a
 * successful UPDATE reply closes the activity.
 */
package com.dorsara.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.adapter.KeHuEditAdapter;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.DialogCallBack;
import com.dorsara.www.model.Constant;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.view.AlertDialog_PSW;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeHuEditActivity extends BaseActivity implements AsyncTaskCompleteListener<JSONObject>,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, DialogCallBack {

    private static final String ALLLISTMSG = "-1";
    /**
     * Sent as ManagerId by callback in place of a selected row id whenever the user is not main.
     */
    private static final String JIEGUANCODE = "-2";

    /**
     * Each request token must be distinct, because onTaskComplete picks its branch only by
     * comparing the token string.
     */
    private static final String GETDATA = "getdata";

    private static final String GETJIANJIE = "getjianjie";
    private PermanentSavedObject permanentSavedObject = null;
    /**
     * The customer record parsed in onCreate; zizhanghao later reads managerName and managerid
     * from it again.
     */
    private JSONObject json = null;
    /**
     * Compared against User.NOTMAIN in zizhanghao and User.ISMAIN in callback, so it decides both
     * the layout and which ManagerId update sends.
     */
    private String isZhu;
    private Bundle bundle;
    private String keHuJson;
    /**
     * Customer id from the record; sent as "id" by update and getrgdata and as "Mid" by
     * getUserInfolist.
     */
    private String Mid;
    /**
     * The record's current manager; preselects a row in setKeHeList while no row has been checked
     * yet.
     */
    private String managerid;

    private static final String UPDATE = "updatadata";
    private static final String UPDATERG = "updatargdata";
    private static final String GETRGDATA = "getrgdata";
    /**
     * Holds "1" or "2" once ischeck or setFangShi runs; while still null or empty, update sends
     * "-1" instead.
     */
    private String fangshi;
    private String xingshi;

    private RadioGroup rgfukuanxingshi;
    private RadioGroup rgfukuanfangshi;
    private RadioButton rb_xiankuan, rb_xianhuo, rb_xianhui, rb_chengdui;
    /**
     * The row radio that is currently checked; setKeHeList resets it so a rebuilt list never
     * unchecks a view from the old rows.
     */
    private CompoundButton rb_tmp = null;


    /**
     * Tag of the checked row radio, as a string; stays null until a row is checked, and update
     * then sends "-1". The parameter of update and the local in onCheckedChanged shadow this
     * field.
     */
    private String id;
    private LinearLayout ll_zhu;
    private LinearLayout ll_nozhu;

    private TextView tv_ManagerName;
    private LinearLayout ll_button;
    private Button btn_save;
    private Intent intent;
    private TextView area;
    private TextView province;
    private TextView city;
    private TextView company_name;
    private TextView company_name2;

    private TextView company_type;
    private TextView company_type2;
    private TextView company_type3;
    private TextView contact;
    private TextView telphone;
    private TextView mail;
    private KeHuEditAdapter adapter;
    private LinearLayout ll_kehueditlist;
    private User user;
    private AlertDialog_PSW dialog_psw;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_kehu_edit);
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        intent = new Intent();
        // Requires a stored "info_user" object; unlike KeHuManagerActivity.yanzhen, this line has
        // no null check before getUser.
        permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
        user = permanentSavedObject.getUser();
        isZhu = user.getIsMain();
        keHuJson = bundle.getString(KeHuManagerActivity.FLAG_KEY);
        try {
            // If parsing throws, json, Mid and managerid keep whatever was assigned before the
            // failing call, and initview still runs.
            json = new JSONObject(keHuJson);
            Mid = json.getString("id");
            managerid = json.getString("managerid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run after the parse, because the adapter receives managerid and zizhanghao reads
        // json.
        initview();
    }


    @Override
    protected void onResume() {
        // Each of these calls clears the shared params map before filling it, and together they
        // reload the list, the radio state and the company details whenever the activity returns
        // to the front.
        getdata();
        getrgdata();

        getUserInfolist();
        super.onResume();
    }

    /**
     * Shows the manager name, or a fixed placeholder when the name is empty. For non-main users it
     * hides the main-only sections, makes the four payment radios unclickable, and shows the save
     * button, relabelled with R.string.jieguan, only when the record has no managerid.
     */
    private void zizhanghao() throws UnsupportedEncodingException, JSONException {
        if (json.getString("managerName").equals("")) {
            tv_ManagerName.setText("无");
        } else {
            tv_ManagerName.setText(wu.decode2String(json.getString("managerName")));
        }
        if (isZhu.equals(User.NOTMAIN)) {
            ll_zhu.setVisibility(View.GONE);
            ll_kehueditlist.setVisibility(View.GONE);
            ll_nozhu.setVisibility(View.VISIBLE);
            rb_xiankuan.setClickable(false);
            rb_xianhuo.setClickable(false);
            rb_xianhui.setClickable(false);
            rb_chengdui.setClickable(false);
            try {
                if (json.getString("managerid").equals("")) {
                    ll_button.setVisibility(View.VISIBLE);
                    btn_save.setText(getResources().getString(R.string.jieguan));
                } else {
                    ll_button.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initview() {
        dialog_psw = new AlertDialog_PSW(KeHuEditActivity.this);
        company_name = (TextView) findViewById(R.id.ed_gongsiquancheng1);
        company_name2 = (TextView) findViewById(R.id.ed_gongsijiancheng1);
        area = (TextView) findViewById(R.id.ed_guojiadiqu1);
        province = (TextView) findViewById(R.id.tv_province1);
        city = (TextView) findViewById(R.id.ed_city1);
        company_type = (TextView) findViewById(R.id.ed_qiyeleixing1);
        company_type2 = (TextView) findViewById(R.id.ed_qiyeleixing21);
        company_type3 = (TextView) findViewById(R.id.ed_qiyeleixing31);
        contact = (TextView) findViewById(R.id.ed_lianxiren1);
        telphone = (TextView) findViewById(R.id.ed_lianxidianhua1);
        mail = (TextView) findViewById(R.id.ed_lianxirenyouxiang1);
        scrollView = (ScrollView) findViewById(R.id.ScrollView);
        // Starts the form at the top.
        scrollView.smoothScrollTo(0, 0);

        tv_ManagerName = (TextView) findViewById(R.id.managername);
        ll_zhu = (LinearLayout) findViewById(R.id.ll_title);
        ll_nozhu = (LinearLayout) findViewById(R.id.ll_nozhu);
        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        btn_save = (Button) findViewById(R.id.submit);
        rgfukuanfangshi = (RadioGroup) findViewById(R.id.FuKuanFangShi);
        rgfukuanxingshi = (RadioGroup) findViewById(R.id.FuKuanXingShi);
        // Only the FuKuanFangShi group is shown; FuKuanXingShi stays hidden.
        rgfukuanxingshi.setVisibility(View.GONE);
        rb_xiankuan = (RadioButton) findViewById(R.id.radioxiankuan);
        rb_xianhuo = (RadioButton) findViewById(R.id.radioxianhuo);
        rb_xianhui = (RadioButton) findViewById(R.id.radiohuixian);
        rb_chengdui = (RadioButton) findViewById(R.id.radiochengdui);
        tv_title = (TextView) findViewById(R.id.titleaname);
        tv_title.setText(getResources().getString(R.string.jiaoyidaibiaoupdate));

        btn_save.setOnClickListener(this);
        rgfukuanfangshi.setOnCheckedChangeListener(this);
        adapter = new KeHuEditAdapter(this, managerid);
        ll_kehueditlist = (LinearLayout) findViewById(R.id.kehueditlist);
        try {
            // Must run after the findViewById calls above, because it writes to tv_ManagerName,
            // the layouts and the radio buttons.
            zizhanghao();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskComplete(JSONObject result, String token) {
        try {
            if (result != null) {
                if (result.getString("Success").equals("1")) {
                    if (token.equals(GETDATA)) {
                        JSONArray arr = result.getJSONArray("Results");
                        setKeHeList(arr);
                    } else if (token.equals(UPDATE)) {
                        wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
                        // Closing here returns to KeHuManagerActivity, whose onResume reloads its
                        // list.
                        finish();
                    } else if (token.equals(GETRGDATA)) {

                        JSONArray jarr = result.getJSONArray("Results");
                        // Only the first entry's FuKuanFangShi is used; an empty Results array
                        // throws a JSONException, which the outer catch absorbs.
                        ischeck(jarr.getJSONObject(0).getString("FuKuanFangShi"));

                    } else if (token.equals(UPDATERG)) {
                        try {
                            wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (token.equals(GETJIANJIE)) {
                        initInfo(result.getJSONObject("Result"));

                    }
                } else {
                    wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
                }
            } else {
                wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Country, province and the three company types are codes looked up in Constant's maps, so a
     * code absent from a map yields null from Map.get. Phone is set as received, without going
     * through wu.decode2String.
     */
    private void initInfo(JSONObject json) throws UnsupportedEncodingException, JSONException {
        company_name.setText(wu.decode2String(json.getString("ComName")));
        company_name2.setText(wu.decode2String(json.getString("ComNameShort")));
        area.setText(Constant.area_map.get(wu.decode2String(json.getString("Country"))));
        province.setText(Constant.province_map.get(wu.decode2String(json.getString("Province"))));
        city.setText(wu.decode2String(json.getString("City")));
        company_type.setText(Constant.qiyeleixing_map.get(wu.decode2String(json.getString("ComType"))));
        company_type2.setText(Constant.qiyeleixing_map.get(wu.decode2String(json.getString("ComType2"))));
        company_type3.setText(Constant.qiyeleixing_map.get(wu.decode2String(json.getString("ComType3"))));
        contact.setText(wu.decode2String(json.getString("ContactMember")));
        telphone.setText(json.getString("Phone"));
        mail.setText(wu.decode2String(json.getString("Mail")));
    }

    /**
     * Any value other than "1" selects the second radio. For example, "1" checks child 0 and sets
     * fangshi to "1", while "3" checks child 1 and sets "2". Checking a radio also fires
     * onCheckedChanged, whose setFangShi writes the same value again.
     */
    private void ischeck(String fukuanfangshi) {
        if (fukuanfangshi.equals("1")) {
            fangshi = "1";
            ((RadioButton) rgfukuanfangshi.getChildAt(0)).setChecked(true);

        } else {
            fangshi = "2";
            ((RadioButton) rgfukuanfangshi.getChildAt(1)).setChecked(true);
        }
    }

    /**
     * Userid is fixed at "-1"; the reply's Results array feeds setKeHeList.
     */
    private void getdata() {
        params.clear();
        params.put("action", "GetSubAccountList");
        params.put("Userid", "-1");
        params.put("mod", "Account");
        httpRequestHelper.sendHTData2Server(this, GETDATA, params, true);
    }

    /**
     * Example: a main user who checked no row passes a null id, so ManagerId is sent as "-1"; a
     * non-main user passes JIEGUANCODE, so ManagerId is "-2".
     */
    private void update(String id, String pwd) throws JSONException {
        params.clear();
        params.put("action", "ZoneAppUpdateCustomer");
        params.put("mod", "ZoneAppInfo");
        user = permanentSavedObject.getUser();
        params.put("ZoneMid", user.getHshjMid());
        params.put("id", Mid);
        params.put("TradePassword", pwd);
        if (fangshi == null || fangshi.equals("")) {
            params.put("FuKuanFangShi", "-1");
        } else {
            params.put("FuKuanFangShi", fangshi);
        }
        if (id != null) {
            params.put("ManagerId", id);
        } else {
            params.put("ManagerId", "-1");
        }

        httpRequestHelper.sendHTData2Server(this, UPDATE, params, true);

    }

    /**
     * Requests the customer list restricted to this customer's id, page 1 of 10 records; ischeck
     * then reads the first entry.
     */
    private void getrgdata() {
        params.clear();
        params.put("action", "ZoneAppGetCustomerList");
        params.put("mod", "ZoneAppInfo");
        params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
        params.put("id", Mid);
        params.put("Page", "1");
        params.put("ZoneMid", user.getHshjMid());
        params.put("Records", "10");
        httpRequestHelper.sendHTData2Server(this, GETRGDATA, params, true);
    }

    private void getUserInfolist() {
        params.clear();
        params.put("action", "ZgdzwzGetUserInfo");
        params.put("mod", "systemapp");
        params.put("Mid", Mid);
        httpRequestHelper.sendHTData2Server(this, GETJIANJIE, params, true);
    }

    /**
     * The first child maps to "2" and any other id maps to "4".
     */
    private void setXingShi(int checkedId) {
        if (checkedId == rgfukuanxingshi.getChildAt(0).getId()) {
            xingshi = "2";
        } else {
            xingshi = "4";
        }
    }

    /**
     * Uses the same mapping as ischeck: the first child is "1", and anything else is "2".
     */
    private void setFangShi(int checkedId) {
        if (checkedId == rgfukuanfangshi.getChildAt(0).getId()) {
            fangshi = "1";
        } else {

            fangshi = "2";
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both radio groups, so the group id picks the setter.
        int id = group.getId();
        switch (id) {

            case R.id.FuKuanFangShi:
                setFangShi(checkedId);
                break;
            case R.id.FuKuanXingShi:
                setXingShi(checkedId);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only btn_save registers this listener; the entered password comes back through callback.
        dialog_psw.setCallBack(this);
        dialog_psw.showDialog();
        dialog_psw.setTitle("警告！！");
        dialog_psw.setMsg("请输入交易密码");

    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

    }

    @Override
    public void callback(Map<String, Object> map, View v) {
        try {
            if (isZhu.equals(User.ISMAIN)) {
                // The "psd" value is hashed with EncryptionUtil.md5 before being sent as
                // TradePassword. Main users submit the checked row's id, and everyone else submits
                // JIEGUANCODE.
                update(id, EncryptionUtil.md5(map.get("psd").toString()));
            } else {
                update(JIEGUANCODE, EncryptionUtil.md5(map.get("psd").toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds every row from scratch on each GETDATA reply and wires each row's radio so that at
     * most one stays checked across the rows.
     */
    private void setKeHeList(JSONArray jsonArray) throws JSONException, UnsupportedEncodingException {
        ll_kehueditlist.removeAllViews();
        rb_tmp = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject json = jsonArray.getJSONObject(i);
            final View view = LayoutInflater.from(this).inflate(R.layout.item_kehuedit, null);
            // The listener below takes the selected id from the radio's tag, so the row must carry
            // its id as that tag after setView.
            adapter.setView(i, view, json);
            final RadioButton rb = (RadioButton) view.findViewById(R.id.ismanage);
            // Radio buttons live in separate rows, so keep only one checked by hand
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // String concatenation turns a missing tag into the text "null".
                        id = buttonView.getTag() + "";
                        Log.e("BaseActivity", "此时的会员id是" + id);
                        if (rb_tmp != null) {
                            // Unchecking the previous radio fires its own listener with isChecked
                            // false, and that call changes nothing.
                            rb_tmp.setChecked(false);
                        }
                        rb_tmp = buttonView;

                    }
                }
            });
            // 重新加载时保留用户已选的交易代表
            if (json.getString("id").equals(id == null ? managerid : id)) {
                rb.setChecked(true);
            }
            ll_kehueditlist.addView(view);
        }
    }
}
