/*
 * Shows an unconfirmed order fetched from the server, lets the user change its terms when the
 * server allows it, and submits the confirmation with a trade password. onCreate builds the
 * helpers and views, then requests the order detail; every server reply comes back through
 * onTaskComplete and is routed by its token. A detail reply fills the labels, the resource rows
 * and the four radio groups, and checking a radio runs its onCheckedChanged handler, which for
 * delivery mode also requests the ware list. Submitting goes from the button to the password
 * dialog, then onSureclick, HshjConfirmOrder, canPass and setParamValue. The inherited params map
 * is shared by every request and cleared before each one, while canUpdate, views, mid and
 * model_jhfs carry state between these steps.
 */
package com.dorsara.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.adapter.GroupMultiAdapter;
import com.dorsara.www.adapter.GroupSingleAdapter;
import com.dorsara.www.dialog.BaseDaiLog;
import com.dorsara.www.dialog.PassWordAlertDialog;
import com.dorsara.www.dialog.WarningAlertDialog;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.ListViewCallBack;
import com.dorsara.www.model.Constant;
import com.dorsara.www.model.Creator;
import com.dorsara.www.model.DingDanWeiQueRenCreator;
import com.dorsara.www.model.JiaoHuoFangShi;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.DateTimePickDialogUtil;
import com.dorsara.www.tools.EncryptionUtil;
import com.dorsara.www.view.PopWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailOpt_WeiQueRenActivity extends BaseActivity implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener ,AsyncTaskCompleteListener<JSONObject>,ListViewCallBack,BaseDaiLog.OnSureButtonListener{
    public static final String BUNDLE_RESTORE = "restore";
    private LinearLayout ll_res_add;
    private TextView tv_CompanyName,tv_OrderNo,tv_Date,tv_Ware,tv_JiaoHuoDate,tv_SignDate,tv_beizhu,tv_jiaogedizhi;
    private EditText  et_SignAddress,et_YuFuKuanPercent,et_ChengDuiDay,et_QualityStandard,et_XiangGuanZhengShu,et_ZhongCaiCity,et_FuJiaTiaoKuan;
    /**
     * Keeps the delivery mode, city, address and ware id as the server sent them, so setWare can
     * put the order's own address back when the checked delivery radio matches the original mode.
     */
    private JiaoHuoFangShi model_jhfs;
    private RadioGroup rg_jiaohuofangshi,rg_fukuanxingshi,rg_fukuanleibie,rg_zhongcaixingshi;
    private DateTimePickDialogUtil dateDialog,dateDialog2;
    private Button btn_submit,btn_refresh,btn_addjiaohuodi;
    private PassWordAlertDialog dialog_psw;
    private WarningAlertDialog warningDialog=null;
    private GroupSingleAdapter gAdapter;
    private GroupMultiAdapter gmAdapter;
    private LinearLayout parentView;
    protected PopWindow mSpinerPopWindow;
    private TextView tv_ZhongCaiCitytitle;


    /**
     * Both are filled from the detail reply before setInfoValue runs; setSignPlace copies one of
     * them into mid: the first delivery option uses hshj_mid and the other uses buyer_mid.
     */
    private  String hshj_mid=null,buyer_mid=null;
    /**
     * Codes sent on submission; they are set only by the radio handlers, for example
     * JiaoHuoFangShi becomes "1" or "2" in setSignPlace.
     */
    private String JiaoHuoFangShi,FuKuanFangShi,FuKuanXingShi,ZhengYiJieJueFangShi;
    private Creator creator;
    /**
     * One inflated row per resource item, in server order; canPass and setParamValue read it, and
     * it is cleared before a detail, refresh or successful submit so it stays in step with
     * ll_res_add.
     */
    public List<View> views=null;
    String ddid=null;
    /**
     * 1 from the server makes the rows and fields editable and 0 locks them; it stays 0 until the
     * first detail reply.
     */
    private int canUpdate=0;private static final String TAG = "XinCaiGouFragment";
    /**
     * Labels beside each term that setIsSameValue turns red when the server marks that term as
     * differing.
     */
    private TextView tv_FuKuanFangShiIsSame,
    tv_YuFuKuanPercentIsSame,
    tv_JiaoHuoFangShiIsSame,
    tv_JiaoHuoAddressIsSame,
    tv_JiaoHuoDateIsSame,
    tv_FuKuanXingShiIsSame,
    tv_ChengDuiDayIsSame,
    tv_SignDateIsSame,
    tv_SignAddressIsSame,
    tv_QualityStandardIsSame,
    tv_XiangGuanZhengShuIsSame,
    tv_ZhengYiJieJueFangShiIsSame,
    tv_FuJiaTiaoKuanIsSame;

    /**
     * Each request passes one of these tokens, and onTaskComplete uses it to route the reply;
     * TOKEN_REFRESH sends the same detail request but also shows a success message.
     */
    private static final String TOKEN_GETDETAIL="getdatail";
    private static final String TOKEN_WARE="getware";
    private static final String TOKEN_SUBMIT="submit";
    private static final String TOKEN_CUSTOMERLIST="HshjGetCustomerList";
    private static final String TOKEN_REFRESH="refresh";
    /**
     * Ware lookup id chosen by setSignPlace; it stays null until a delivery radio is checked, so
     * onResume makes no request before the detail has loaded.
     */
    String mid=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before init looks up its views.
        setContentView(R.layout.activity_orderdetail_weiqueren_opt);
        super.onCreate(savedInstanceState);
        init();
        try {
            // The launching intent must carry extras, because setDefaultValue also reads "title"
            // from them; ddid is reused for refresh and is sent as "id" on submit.
            ddid=getIntent().getExtras().getString("ddid");
            // The reply arrives later in onTaskComplete under TOKEN_GETDETAIL.
            HshjGetOrderDetail(ddid, TOKEN_GETDETAIL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the wares again on every return to the screen, so an address added in
        // JiaoHuoDiZhiActivity appears in the ware list.
        if(mid!=null){
            ZgdzwzGetWare(TOKEN_WARE,mid);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Order matters: the dialogs and creator come first, initView fills the radio groups,
     * setDefaultValue sets the mode, and initListener attaches the radio listeners before any
     * server data arrives, so the setChecked calls in setRadioGroupValue reach the handlers.
     */
    private void init() {
        gAdapter=new GroupSingleAdapter(this);
        gmAdapter=new GroupMultiAdapter(this);
        mSpinerPopWindow= new PopWindow(this);
        mSpinerPopWindow.setOnListViewListListener(this);
        dateDialog=new DateTimePickDialogUtil(this, "yyyy-MM-dd");
        dateDialog2=new DateTimePickDialogUtil(this, "yyyy-MM");
        creator=new DingDanWeiQueRenCreator(this);

        views=new ArrayList<View>();
        dialog_psw=new PassWordAlertDialog(this);
        // The password dialog's confirm button comes back to onSureclick in this class.
        dialog_psw.setonSureButtonListener(this);
        warningDialog=new WarningAlertDialog(this);
        initView();
        setDefaultValue();
        initListener();

    }
    private void initView(){
        initIsSameView();
        tv_beizhu=(TextView) findViewById(R.id.beizhu);
        parentView=(LinearLayout) findViewById(R.id.parentView);
        tv_title=(TextView) findViewById(R.id.titleaname);
        ll_res_add=(LinearLayout) findViewById(R.id.res_add);
        rg_jiaohuofangshi=(RadioGroup) findViewById(R.id.jiaohuofangshi);
        rg_fukuanxingshi=(RadioGroup) findViewById(R.id.FuKuanFangShi);
        rg_fukuanleibie=(RadioGroup) findViewById(R.id.FuKuanXingShi);
        rg_zhongcaixingshi=(RadioGroup) findViewById(R.id.ZhengYiJieJueFangShi);
        tv_CompanyName=(TextView) findViewById(R.id.CompanyName);
        tv_OrderNo=(TextView) findViewById(R.id.OrderNo);
        tv_Date=(TextView) findViewById(R.id.order_Date);
        tv_Ware=(TextView) findViewById(R.id.WareId);
        tv_jiaogedizhi=(TextView) findViewById(R.id.jiaogedizhi);
        tv_JiaoHuoDate=(TextView) findViewById(R.id.JiaoHuoDate);
        et_SignAddress=(EditText) findViewById(R.id.SignAddress);
        tv_SignDate=(TextView) findViewById(R.id.SignDate);
        et_YuFuKuanPercent=(EditText) findViewById(R.id.YuFuKuanPercent);
        et_ChengDuiDay=(EditText) findViewById(R.id.ChengDuiDay);
        et_QualityStandard=(EditText) findViewById(R.id.QualityStandard);
        et_XiangGuanZhengShu=(EditText) findViewById(R.id.XiangGuanZhengShu);
        et_FuJiaTiaoKuan=(EditText) findViewById(R.id.FuJiaTiaoKuan);
        et_ZhongCaiCity=(EditText) findViewById(R.id.ZhongCaiCity);
        tv_ZhongCaiCitytitle=(TextView) findViewById(R.id.ZhongCaiCitytitle);
        btn_submit=(Button) findViewById(R.id.submit);
        btn_addjiaohuodi=(Button) findViewById(R.id.id_addjiaohuodi);

        // Each group is filled from a constant map sorted by key, and the rest of the code relies
        // on child 0 and child 1 of each group. The field names cross the layout ids:
        // rg_fukuanxingshi is the FuKuanFangShi group and rg_fukuanleibie is the FuKuanXingShi
        // group.
        setRadioButton(rg_jiaohuofangshi, cu.sortMapByKey(Constant.tihuofangshi_map));
        setRadioButton(rg_fukuanxingshi, cu.sortMapByKey(Constant.FuKuanXingShi_map));
        setRadioButton(rg_fukuanleibie, cu.sortMapByKey(Constant.FuKuanFangShi_map));
        setRadioButton(rg_zhongcaixingshi, cu.sortMapByKey(Constant.ZhengYiJieJueFangShi_map));
        btn_back.setVisibility(View.VISIBLE);
        permanentSavedObject=(PermanentSavedObject) spu.getInfo("info_user");

    }
    /**
     * Runs only when no title extra was passed; it shows the refresh button and routes its clicks
     * to onClick.
     */
    private void initButtonView(){
        btn_submit=(Button) findViewById(R.id.submit);
        btn_refresh=(Button) findViewById(R.id.refresh);
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setOnClickListener(this);
    }
    private void initIsSameView(){
        tv_FuKuanFangShiIsSame=(TextView) findViewById(R.id.FuKuanFangShiIsSame);
        tv_YuFuKuanPercentIsSame=(TextView) findViewById(R.id.YuFuKuanPercentIsSame);
        tv_JiaoHuoFangShiIsSame=(TextView) findViewById(R.id.JiaoHuoFangShiIsSame);
        tv_JiaoHuoAddressIsSame=(TextView) findViewById(R.id.JiaoHuoAddressIsSame);
        tv_JiaoHuoDateIsSame=(TextView) findViewById(R.id.JiaoHuoDateIsSame);
        tv_FuKuanXingShiIsSame=(TextView) findViewById(R.id.FuKuanXingShiIsSame);
        tv_ChengDuiDayIsSame=(TextView) findViewById(R.id.ChengDuiDayIsSame);
        tv_SignDateIsSame=(TextView) findViewById(R.id.SignDateIsSame);
        tv_SignAddressIsSame=(TextView) findViewById(R.id.SignAddressIsSame);
        tv_QualityStandardIsSame=(TextView) findViewById(R.id.QualityStandardIsSame);
        tv_XiangGuanZhengShuIsSame=(TextView) findViewById(R.id.XiangGuanZhengShuIsSame);
        tv_ZhengYiJieJueFangShiIsSame=(TextView) findViewById(R.id.ZhengYiJieJueFangShiIsSame);
        tv_FuJiaTiaoKuanIsSame=(TextView) findViewById(R.id.FuJiaTiaoKuanIsSame);
    }

    private void initListener(){
        rg_fukuanleibie.setOnCheckedChangeListener(this);
        rg_fukuanxingshi.setOnCheckedChangeListener(this);
        rg_jiaohuofangshi.setOnCheckedChangeListener(this);
        rg_zhongcaixingshi.setOnCheckedChangeListener(this);
        tv_JiaoHuoDate.setOnClickListener(this);
        tv_SignDate.setOnClickListener(this);
        tv_Ware.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_addjiaohuodi.setOnClickListener(this);
    }
    /**
     * 填写默认数据
     */
    private void setDefaultValue() {
        // The sign date uses a full yyyy-MM-dd date, while the delivery date uses only yyyy-MM.
        dateDialog.setSingleTime(tv_SignDate);
        dateDialog2.setSingleTime(tv_JiaoHuoDate);
        // The title extra picks the mode: if it is given, it becomes the title and there is no
        // refresh button; if not, the default title, the refresh button and the note label are
        // shown.
        String title=getIntent().getExtras().getString("title");
        if(title!=null){
            tv_title.setText(title);
        }else{
            tv_title.setText(getResources().getString(R.string.weiquerenorder));
            initButtonView();tv_beizhu.setVisibility(View.VISIBLE);
        }
        permanentSavedObject=(PermanentSavedObject) spu.getInfo("info_user");
    }
    /**
     * Inflates one resource row, wires it by canUpdate, appends it to the container and to views.
     * canUpdate must already hold the server value, which is why setInfoValue assigns it before
     * setTextViewValue adds rows. A row without BaoZhuangFangShi gets the first packaging option
     * for its product name, or "" when the name has no option list.
     */
    private void addResItem(Map<String,Object> map) throws UnsupportedEncodingException{
        View view = cu.CreateViewByInflater(R.layout.item_weiquerenorder_res_layout, null);
        if(canUpdate==1){
            sovlePeiceAndBaoZhuangFangShi(view, true);
        }else{
            sovlePeiceAndBaoZhuangFangShi(view, false);
        }
        ll_res_add.addView(view);
        if(map!=null){
            String []fangshi=setBaoJiaFangshi(map.get("pinming")+"");
            if(map.get("BaoZhuangFangShi")==null){
                map.put("BaoZhuangFangShi", fangshi==null?"":fangshi[0]);
            }
            creator.setViewValue(view, map);
        }
        views.add(view);
    }
    /**
     * When editable, taps on price and packaging reach onClick, which opens the price dialog or
     * the packaging list; otherwise nothing is wired and only the price background is changed.
     */
    private void sovlePeiceAndBaoZhuangFangShi(View view,Boolean isEdit){
        TextView tv1=(TextView) view.findViewById(R.id.Price);
        TextView tv2=(TextView) view.findViewById(R.id.BaoZhuangFangShi);
        if(isEdit){
            tv1.setOnClickListener(OrderDetailOpt_WeiQueRenActivity.this);
            tv2.setOnClickListener(OrderDetailOpt_WeiQueRenActivity.this);
        }else{
            tv1.setBackground(getResources().getDrawable(R.drawable.yuanjiao_corners_bg_white_white));
        }

    }

    /**
     * Maps a product name to its string array of packaging options, with two names sharing each of
     * the last two arrays; any other name returns null, which both callers handle.
     */
    private String[]  setBaoJiaFangshi(String type){
        String[] fangshi=null;
        if(type.equals("光面钢丝")){
            fangshi=getResources().getStringArray(R.array.guangmiangangsi);
        } else if(type.equals("磷化钢丝")||type.equals("光面钢绞线")){
            fangshi=getResources().getStringArray(R.array.linhuagangsi);
        }else if(type.equals("铠装钢丝")){
            fangshi=getResources().getStringArray(R.array.kaizhuanggangsi);
        }else if(type.equals("镀锌钢丝")||type.equals("镀锌钢绞线")){
            fangshi=getResources().getStringArray(R.array.duxinggangjiaoxian);
        }
        return fangshi;
    }

    @SuppressLint("NewApi")
    private void initSpinerPopWindow(PopWindow pop,View v,BaseAdapter adapter,int width){
        pop.setTargetView(v);
        pop.setAdatper(adapter);
        gAdapter.notifyDataSetChanged();
        pop.setWidth(width);
        pop.showAsDropDown(v,-width/2, 0, 80);
    }
    private void initDateDialog(TextView v, DateTimePickDialogUtil dd){
        // The picker writes the chosen date back into v.
        dd.setTargetView(v, null);
        dd.showTime();
    }
    /**
     * 切换交货地址，必须重新获取对应交割城市
     * @param checkedId
     */
    private void setSignPlace(int checkedId){
        // The first option sets mode "1" and uses hshj_mid, and the add button is offered only to
        // users whose getIsHshj equals ISHSHJ. The second option sets "2" and uses buyer_mid, and
        // the button is offered to NOHSHJ users. The button is hidden first, so it shows only when
        // setAddJiaoHuoDi allows it. The ware reply then replaces the city and address in setWare.
        User user=permanentSavedObject.getUser();
        btn_addjiaohuodi.setVisibility(View.GONE);
        if(checkedId==rg_jiaohuofangshi.getChildAt(0).getId()){
            this.JiaoHuoFangShi="1";
            mid=hshj_mid;
            if(user.getIsHshj().equals(User.ISHSHJ)){
                setAddJiaoHuoDi();
            }
        }else{
            if(user.getIsHshj().equals(User.NOHSHJ)){
                setAddJiaoHuoDi();
            }
            this.JiaoHuoFangShi="2";
            mid=buyer_mid;
        }
        ZgdzwzGetWare(TOKEN_WARE, mid);
    }
    /**
     * 设置预付款
     * @param checkedId
     */
    private void setYuFuKuan(int checkedId){
        // The first option sets FKXS_XKHH and 100 percent, editable only when canUpdate is 1; the
        // other sets FKXS_XHHK and 0 percent, always locked. When the server data is loaded,
        // setRadioGroupValue writes the server's percentage after the radios, so the server value
        // wins over these defaults.
        if(checkedId==rg_fukuanxingshi.getChildAt(0).getId()){
            this.FuKuanFangShi=User.FKXS_XKHH;
            et_YuFuKuanPercent.setText("100");
            if(canUpdate==1){
                cu.setEidtbleBackGroud(et_YuFuKuanPercent,true);
            }else{
                cu.setEidtbleBackGroud(et_YuFuKuanPercent,false);
            }
        }else{
            this.FuKuanFangShi=User.FKXS_XHHK;
            et_YuFuKuanPercent.setText("0");
            cu.setEidtbleBackGroud(et_YuFuKuanPercent, false);
        }
    }
    /**
     * 设置成对天数
     * @param checkedId
     */
    private void setMonth(int checkedId){
        // The first option sets code "2" and locks the day count at "0"; the other sets "4" and
        // leaves the day count editable only when canUpdate is 1. The server's ChengDuiDay is
        // written afterwards in setRadioGroupValue.
        if(checkedId==rg_fukuanleibie.getChildAt(0).getId()){
            cu.setEidtbleBackGroud(et_ChengDuiDay, false);
            this.FuKuanXingShi="2";
            et_ChengDuiDay.setText("0");
        }else{
            if(canUpdate==0){
                cu.setEidtbleBackGroud(et_ChengDuiDay, false);
            }else{
                cu.setEidtbleBackGroud(et_ChengDuiDay, true);
            }
            this.FuKuanXingShi="4";
        }
    }
    /**
     * 设置是否中采
     * @param checkedId
     */
    private void setZhongCai(int checkedId){
        // The first option sets "1" and shows the city field and its title; the other sets "2" and
        // hides both, which also excludes the city from canPass.
        if(checkedId==rg_zhongcaixingshi.getChildAt(0).getId()){
            this.ZhengYiJieJueFangShi="1";
            et_ZhongCaiCity.setVisibility(View.VISIBLE);
            tv_ZhongCaiCitytitle.setVisibility(View.VISIBLE);
        }else{
            this.ZhengYiJieJueFangShi="2";
            et_ZhongCaiCity.setVisibility(View.GONE);
            tv_ZhongCaiCitytitle.setVisibility(View.GONE);
        }
    }
    /**
     * 设置数据map
     * 保存数据时使用
     * @return
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private Map<String,Object> setParamValue() throws UnsupportedEncodingException, JSONException{
        // Collects everything sent with the confirmation. Rows are serialized by
        // creator.Views2JsonArrs. WareId is the tv_Ware tag: "-1" when the server's own address is
        // kept, an ID string from setWare, or an Integer from a popup pick in callback.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("Resources", creator.Views2JsonArrs(views,false));
        map.put("id", ddid);
        map.put("FuKuanFangShi", FuKuanFangShi);
        map.put("YuFuKuanPercent", et_YuFuKuanPercent.getText().toString().trim());
        map.put("JiaoHuoFangShi", JiaoHuoFangShi);
        map.put("JiaoHuoDate", tv_JiaoHuoDate.getText().toString().trim());
        map.put("WareId", tv_Ware.getTag());
        Log.e(TAG,"WareId ="+map.get("WareId"));
        map.put("FuKuanXingShi", FuKuanXingShi);
        map.put("ChengDuiDay", et_ChengDuiDay.getText().toString().trim());
        map.put("SignDate", tv_SignDate.getText().toString().trim());
        map.put("SignAddress", et_SignAddress.getText().toString().trim());
        map.put("QualityStandard", et_QualityStandard.getText().toString().trim());
        map.put("XiangGuanZhengShu", et_XiangGuanZhengShu.getText().toString().trim());
        map.put("ZhengYiJieJueFangShi", ZhengYiJieJueFangShi);
        // et_ZhongCaiCity is checked for null before it is read; the city is sent even when the
        // field is hidden.
        map.put("ZhongCaiCity", et_ZhongCaiCity==null?"":et_ZhongCaiCity.getText().toString().trim());
        map.put("FuJiaTiaoKuan", et_FuJiaTiaoKuan.getText().toString().trim());
        return map;
    }
    /**
     * map--json
     * @param map
     * @return
     * @throws JSONException
     */
    private JSONObject map2json(Map<String,Object> map) throws JSONException{
        // Resources keeps its array value; every other entry becomes a trimmed string, so an
        // Integer ware tag of 12 is sent as "12".
        JSONObject json=new JSONObject();
        for(Map.Entry<String,Object> entry:map.entrySet()){
            if(entry.getKey().equals("Resources")){
                json.put(entry.getKey(), entry.getValue());
            }else{
                json.put(entry.getKey(), entry.getValue().toString().trim());
            }
        }
        return json;
    }
    /**
     * 获取到数据后，不能修改，
     * 但是预付款比例可修改
     * @param json
     * @throws JSONException
     */
    private void setFuKuanXingShi(JSONObject json) throws JSONException {
        // Receives the first customer record. When its payment code is FKXS_XKHH, it checks the
        // first option and disables both buttons so the user cannot change it; any other code
        // leaves the group as it is.
        if(json.getString("FuKuanFangShi").equals(User.FKXS_XKHH)){
            RadioButton rb=(RadioButton) rg_fukuanxingshi.getChildAt(0);
            rb.setChecked(true);
            rb.setEnabled(false);
            RadioButton rb1=(RadioButton) rg_fukuanxingshi.getChildAt(1);
            rb1.setEnabled(false);
        }
    }
    /**
     * 初始化订单信息
     * @param json
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    private void setInfoValue(JSONObject json) throws JSONException, UnsupportedEncodingException{
        // canUpdate is read first because row creation and setRadioGroupValue depend on it. Text
        // and rows come next, then editability for the whole parentView, then the radios, whose
        // handlers need hshj_mid and buyer_mid already set. Last, it requests the customer list:
        // with the user's own mid for non-ISHSHJ users, and with buyer_mid plus locked quantities
        // otherwise.
        this.canUpdate=json.getInt("canUpdate");
        setIsSameValue(json);
        setTextViewValue(json);
        if(canUpdate==0){
            creator.setEditAble(parentView, false);
            btn_submit.setVisibility(View.GONE);
        }else{
            creator.setEditAble(parentView, true);
            btn_submit.setVisibility(View.VISIBLE);
        }
        setRadioGroupValue(json);
        if(!permanentSavedObject.getUser().getIsHshj().equals(User.ISHSHJ)){
            HshjGetCustomerList(permanentSavedObject.getUser().getMid());
        }else{
            HshjGetCustomerList(buyer_mid);
            sovleShuLiang();
        }
    }
    /**
     * 货世界的用户查看订单时，数量不可修改
     */
    private void sovleShuLiang(){
        // Locks the quantity field of every row; the inner check repeats the condition its caller
        // has already tested.
        for(int i=0;i<views.size();i++){
            View view=views.get(i);
            EditText tv_shuliang=(EditText) view.findViewById(R.id.wqr_ShuLiang);
            if(permanentSavedObject.getUser().getIsHshj().equals(User.ISHSHJ)){
                Log.e(TAG,"ssss");
                cu.setEidtbleBackGroud(tv_shuliang, false);
            }
        }
    }

    private void setTextViewValue(JSONObject json) throws JSONException, UnsupportedEncodingException{
        // Created once and reused on refresh.
        if(model_jhfs==null){
            model_jhfs=new JiaoHuoFangShi();
        }
        JSONArray arr=json.getJSONArray("Resources");
        // The caller has already cleared views, so the container and the list are rebuilt
        // together.
        ll_res_add.removeAllViews();
        for(int index=0;index<arr.length();index++){
            JSONObject jsontmp=arr.getJSONObject(index);
            // Each resource is decoded by creator.deCodeBase64 before it is bound to its row.
            addResItem(creator.deCodeBase64(jsontmp));
        }
        tv_JiaoHuoDate.setText(json.getString("JiaoHuoDate"));
        // The server address and city are written only while the address label is empty, so a
        // refresh keeps an address already shown by setWare or picked in the popup; model_jhfs
        // receives the server copy only in this case.
        if(tv_jiaogedizhi.getText().toString().length()==0){
            tv_jiaogedizhi.setText(wu.decode2String(json.getString("JiaoHuoAddress")));
            tv_Ware.setText(wu.decode2String(json.getString("JiaoGeCity")));
            model_jhfs.setJiaohuochengshi(wu.decode2String(json.getString("JiaoGeCity")));
            model_jhfs.setJiaohuodizhi(wu.decode2String(json.getString("JiaoHuoAddress")));
        }
        // "-1" marks the order's own ware; storing it in model_jhfs lets setWare restore the same
        // tag.
        tv_Ware.setTag("-1");
        model_jhfs.setWid(tv_Ware.getTag()+"");
        tv_OrderNo.setText(json.getString("OrderNo"));
        tv_Date.setText(json.getString("Date"));
        tv_SignDate.setText(json.getString("SignDate"));
        et_SignAddress.setText(wu.decode2String(json.getString("SignAddress")));
        et_QualityStandard.setText(wu.decode2String(json.getString("QualityStandard")));

        et_XiangGuanZhengShu.setText(json.getString("XiangGuanZhengShu"));
        et_FuJiaTiaoKuan.setText(wu.decode2String(json.getString("FuJiaTiaoKuan")));
        tv_CompanyName.setText(wu.decode2String(json.getString("CompanyName")));
    }
    private void setIsSameValue(JSONObject json) throws JSONException{
        // Each flag equal to 0 turns its label red, and nothing resets the colour. A missing flag
        // throws JSONException, which onTaskComplete catches, so the rest of setInfoValue is
        // skipped.
        if(json.getInt("FuKuanFangShiIsSame")==0){
            tv_FuKuanFangShiIsSame.setTextColor(Color.RED);//预付款方式(现金：全款，非现金：TT转账付款)
        }
        if(json.getInt("YuFuKuanPercentIsSame")==0){
            tv_YuFuKuanPercentIsSame.setTextColor(Color.RED);//预付款比例(%)
        }
        if(json.getInt("JiaoHuoFangShiIsSame")==0){
            tv_JiaoHuoFangShiIsSame.setTextColor(Color.RED);//交货方式
        }
        if(json.getInt("JiaoHuoAddressIsSame")==0){
            tv_JiaoHuoAddressIsSame.setTextColor(Color.RED);//交割地址
        }
        if(json.getInt("JiaoHuoDateIsSame")==0){
            tv_JiaoHuoDateIsSame.setTextColor(Color.RED);//交货时间
        }
        if(json.getInt("FuKuanXingShiIsSame")==0){
            tv_FuKuanXingShiIsSame.setTextColor(Color.RED);//付款类型
        }
        if(json.getInt("ChengDuiDayIsSame")==0){
            tv_ChengDuiDayIsSame.setTextColor(Color.RED);//成对天数
        }
        if(json.getInt("SignDateIsSame")==0){
            tv_SignDateIsSame.setTextColor(Color.RED);//手签协议
        }
        if(json.getInt("SignAddressIsSame")==0){
            tv_SignAddressIsSame.setTextColor(Color.RED);//手签地点
        }
        if(json.getInt("QualityStandardIsSame")==0){
            tv_QualityStandardIsSame.setTextColor(Color.RED);//质量标准
        }
        if(json.getInt("XiangGuanZhengShuIsSame")==0){
            tv_XiangGuanZhengShuIsSame.setTextColor(Color.RED);//相关证书
        }
        if(json.getInt("ZhengYiJieJueFangShiIsSame")==0){
            tv_ZhengYiJieJueFangShiIsSame.setTextColor(Color.RED);//争议解决方式
        }
        // This flag has no label of its own, so the city title is coloured instead.
        if(json.getInt("ZhongCaiCityIsSame")==0){
            tv_ZhongCaiCitytitle.setTextColor(Color.RED);//中裁城市
        }
        if(json.getInt("FuJiaTiaoKuanIsSame")==0){
            tv_FuJiaTiaoKuanIsSame.setTextColor(Color.RED);//附加条款
        }
    }
    private JSONObject setRadioGroupValue(JSONObject json) throws JSONException, UnsupportedEncodingException{
        if(json==null){return json;}
        // model_jhfs must exist here; setTextViewValue creates it before this runs.
        model_jhfs.setJiaohuofangshi(json.getString("JiaoHuoFangShi"));
        // RadioGroup calls onCheckedChanged only when the checked button actually changes, so on a
        // refresh with unchanged values none of the handlers, including the ware request, run
        // again.
        if(json.getString("FuKuanFangShi").equals(User.FKXS_XKHH)){
            ((RadioButton)rg_fukuanxingshi.getChildAt(0)).setChecked(true);
        }else{
            ((RadioButton)rg_fukuanxingshi.getChildAt(1)).setChecked(true);
        }
        // Checking a delivery option runs setSignPlace, which sets mid and requests the wares.
        if(json.getString("JiaoHuoFangShi").equals("1")){
            ((RadioButton)rg_jiaohuofangshi.getChildAt(0)).setChecked(true);
        }else{
            ((RadioButton)rg_jiaohuofangshi.getChildAt(1)).setChecked(true);
        }
        if(json.getString("FuKuanXingShi").equals("2")){
            ((RadioButton)rg_fukuanleibie.getChildAt(0)).setChecked(true);
            cu.setEidtbleBackGroud(et_ChengDuiDay, false);
        }else{
            ((RadioButton)rg_fukuanleibie.getChildAt(1)).setChecked(true);
            // The day count is editable only when the server allows changes.
            cu.setEidtbleBackGroud(et_ChengDuiDay, canUpdate==1);
        }
        if(json.getString("ZhengYiJieJueFangShi").equals("1")){
            ((RadioButton)rg_zhongcaixingshi.getChildAt(0)).setChecked(true);
            // The city field is shown here; hiding it on the other branch is left to setZhongCai.
            et_ZhongCaiCity.setVisibility(View.VISIBLE);
            et_ZhongCaiCity.setText(wu.decode2String(json.getString("ZhongCaiCity")));
        }else{
            ((RadioButton)rg_zhongcaixingshi.getChildAt(1)).setChecked(true);
        }
        // Written after the radios so that the server values replace the 100/0 and "0" defaults
        // set by the handlers.
        et_YuFuKuanPercent.setText(json.getString("YuFuKuanPercent"));
        et_ChengDuiDay.setText(json.getString("ChengDuiDay"));
        return json;
    }
    /**
     * 点击确认订单，进入网络请求
     * @param psw
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private  void HshjConfirmOrder(String psw) throws UnsupportedEncodingException, JSONException{
        // An empty password only shows a message. If canPass fails, nothing is sent, because
        // canPass shows its own message. The password is sent as its md5 hash, and the user record
        // is reloaded from storage to get HshjMid.
        if(psw.length()>0){
            if(canPass()){
            params.clear();
            params.put("DDInfo", map2json(setParamValue()));
            params.put("mod", "ZoneAppOrder");
            params.put("action", "ZoneAppConfirmOrder");
            permanentSavedObject=(PermanentSavedObject) spu.getInfo("info_user");
            params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
            params.put("Mode", pu.getProperty("Mode"));
            params.put("TradePasswd", EncryptionUtil.md5(psw));
            httpRequestHelper.sendHTData2Server(OrderDetailOpt_WeiQueRenActivity.this,TOKEN_SUBMIT,params,true);
            }
        }else{
            wu.showMsg_By_String(getResources().getString(R.string.qingshurujiaoyimima));
        }

    }
    /**
     * 获取订单详情
     * @param id
     * @param token
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void HshjGetOrderDetail(String id,String token) throws UnsupportedEncodingException, JSONException{
        // The token is a parameter so that the refresh button can send the same request and have
        // its reply told apart.
        params.clear();
        params.put("mod", "ZoneAppOrder");
        params.put("action", "ZoneAppGetOrderDetail");
        params.put("ZoneMid",permanentSavedObject.getUser().getHshjMid());
        params.put("Mode", pu.getProperty("Mode"));
        params.put("ddid",id);
        httpRequestHelper.sendHTData2Server(OrderDetailOpt_WeiQueRenActivity.this,token,params,true);
    }


    /**
     * Asks for the first page of up to 50 customers, but onTaskComplete reads only the first
     * record.
     */
    private void HshjGetCustomerList(String Mid){
        params.clear();
        params.put("action", "ZoneAppGetCustomerList");
        params.put("mod", "ZoneAppInfo");
        params.put("ZoneMid",permanentSavedObject.getUser().getHshjMid());
        params.put("id", Mid);
        params.put("Page", "1");
        params.put("Records", "50");
        httpRequestHelper.sendHTData2Server(OrderDetailOpt_WeiQueRenActivity.this, TOKEN_CUSTOMERLIST, params, true);

    }

    @Override
    public void onClick(View v) {
        // One handler serves the fixed views and also the per-row Price and BaoZhuangFangShi views
        // wired in sovlePeiceAndBaoZhuangFangShi. The ware popup uses gmAdapter, which setWare
        // fills, sized to the parent's width.
        switch (v.getId()) {
            case R.id.WareId:
                initSpinerPopWindow(mSpinerPopWindow, v, gmAdapter,((ViewGroup)v.getParent()).getWidth());
                break;
            case R.id.id_addjiaohuodi:
                // When the user returns from the address screen, onResume asks for the wares
                // again.
                Intent intent3=new Intent();
                intent3.setClass(this, JiaoHuoDiZhiActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString(JiaoHuoDiZhiActivity.BUNDLE_CHOOSE_TYPE, JiaoHuoDiZhiActivity.CHOOSETYPE_1);
                intent3.putExtras(bundle);
                startActivity(intent3);
                break;
            case R.id.JiaoHuoDate:
                initDateDialog((TextView)v, dateDialog2);
                break;
            case R.id.SignDate:
                initDateDialog((TextView)v, dateDialog);
                break;
            case R.id.submit:
                // Only opens the password dialog; the request is sent from onSureclick.
                dialog_psw.showDialog();
                break;
            case R.id.BaoZhuangFangShi:
                sovleBaoZhuang(v);
                break;
            case R.id.Price:
                initDiaLog(v);
                break;
            case R.id.refresh:
                try {
                    HshjGetOrderDetail(ddid, TOKEN_REFRESH);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 按品名弹出包装方式选择列表
     * @param v
     */
    private void sovleBaoZhuang(View v){
        // The Name view is found two parents up from the tapped view, so this depends on the row
        // layout's nesting. For example, a row named 光面钢丝 lists the guangmiangangsi array, and an
        // unknown name lists just the current text. The chosen item comes back through callback.
        TextView tv=(TextView) ((View)v.getParent().getParent()).findViewById(R.id.Name);
        String []fangshi=setBaoJiaFangshi(tv.getText().toString());
        if(fangshi==null){
            fangshi=new String[1];
            fangshi[0]=""+((TextView)v).getText();
        }
        gAdapter.setList(Arrays.asList(fangshi));
        initSpinerPopWindow(mSpinerPopWindow, v, gAdapter, v.getWidth());
    }
    /***
     * 修改价格的dialog，只修改界面但是不传送
     * @param view
     */
    private void initDiaLog(final View view){
        // Shows the other party's price from the view's tag. The confirm listener is replaced on
        // every call so that it writes to the tapped view. Blank input keeps the dialog open, and
        // a value only changes the row's text, which goes out with the rows on submit.
        warningDialog.showDialog();
        warningDialog.setMsg("对方输入的价格是:"+view.getTag()+"元");
        warningDialog.showET("请输入您的价格");
        warningDialog.setonSureButtonListener(new BaseDaiLog.OnSureButtonListener(){
            @Override
            public void onSureclick(View v) {
                String value=warningDialog.getNameValue();
                Log.e(TAG,warningDialog.getNameValue());
                if(value.trim().length()==0){
                    wu.showMsg_By_String("请输入价格");
                }else{
                    ((TextView) view).setText(value);
                    warningDialog.dismiss();
                }
            }});
    }
    /**
     * Clears both labels and fills the ware popup. The default entry is the first with isDefault
     * 1, or index 0 if none. If the checked delivery radio matches the server's mode, the server's
     * address, city and wid are restored; otherwise the default entry is used. For example,
     * switching from mode "1" to the second option with isDefault at index 2 shows entry 2. An
     * empty list leaves the labels blank, so canPass then asks for a city.
     */
    private void setWare(JSONArray arrs) throws JSONException, UnsupportedEncodingException{
        int index=0;
        tv_Ware.setText("");
        tv_jiaogedizhi.setText("");
        if(arrs.length()>0){
            gmAdapter.setList(arrs);
            for(int i=0;i<arrs.length();i++){
                if(arrs.getJSONObject(i).getInt("isDefault")==1){
                    index=i;
                    break;
                }
            }
            if(model_jhfs!=null&&(model_jhfs.getJiaohuofangshi().equals("1")&&((RadioButton)rg_jiaohuofangshi.getChildAt(0)).isChecked()||
                    model_jhfs.getJiaohuofangshi().equals("2")&&((RadioButton)rg_jiaohuofangshi.getChildAt(1)).isChecked())){
                tv_jiaogedizhi.setText(model_jhfs.getJiaohuodizhi());
                tv_Ware.setText(model_jhfs.getJiaohuochengshi());
                tv_Ware.setTag(model_jhfs.getWid());
            }else{
                JSONObject json2=arrs.getJSONObject(index);
                tv_jiaogedizhi.setText(wu.decode2String(json2.getString("Address")));
                tv_Ware.setText(wu.decode2String(json2.getString("City")));
                tv_Ware.setTag(json2.getString("ID"));
            }
        }else{
            gmAdapter.setList(null);
        }
    }
    /**
     * 公司才可以添加交割地址
     */
    private void setAddJiaoHuoDi(){
        // Shows the add-address button only to main accounts.
        if(permanentSavedObject.getUser().getIsMain().equals(User.ISMAIN)){
            btn_addjiaohuodi.setVisibility(View.VISIBLE);
        }else{
            btn_addjiaohuodi.setVisibility(View.GONE);
        }
    }
    @Override
    public void   onCheckedChanged(RadioGroup group, int checkedId){
        // Routes by the group's layout id: the FuKuanFangShi group goes to setYuFuKuan and the
        // FuKuanXingShi group goes to setMonth.
        switch (group.getId()) {
            case R.id.jiaohuofangshi:
                setSignPlace(checkedId);
                break;
            case R.id.FuKuanFangShi:
                setYuFuKuan(checkedId);
                break;
            case R.id.FuKuanXingShi:
                setMonth(checkedId);
                break;
            case R.id.ZhengYiJieJueFangShi:
                setZhongCai(checkedId);
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回结果
     */
    @Override
    public  void onTaskComplete(JSONObject result,String token) {
        // A null result shows an interface error, and Success other than 1 shows the decoded
        // server Message. JSON and encoding errors are only printed, so a failure partway can
        // leave the screen partly filled.
        if(result!=null){
            try {
                if(result.getInt("Success")==1){
                    if(token.equals(TOKEN_WARE)){
                        JSONArray arrs=result.getJSONArray("Results");
                        setWare(arrs);
                    }else if(token.equals(TOKEN_SUBMIT)){
                        wu.showMsg_By_String(getResources().getString(R.string.dingdanquerenchenggong));
                        views.clear();
                        // Closes the screen after a successful confirmation.
                        finish();
                    }else if(token.equals(TOKEN_GETDETAIL)){
                        views.clear();
                        if(result.getJSONObject("Results").getJSONObject("ManageInfo").isNull("mid")){
                            //可能没有站内信处理人
                            hshj_mid="6624";
                        }else{
                            hshj_mid=result.getJSONObject("Results").getJSONObject("ManageInfo").getString("mid");
                        }
                        // Both mids are set before setInfoValue, because the delivery radio
                        // handlers it triggers copy one of them into mid.
                        buyer_mid=result.getJSONObject("Results").getJSONObject("Buyer").getString("mid");
                        setInfoValue(result.getJSONObject("Results"));
                    }else if(token.equals(TOKEN_REFRESH)){
                        views.clear();
                        // Refresh keeps the mids from the first load and only redraws the order.
                        setInfoValue(result.getJSONObject("Results"));
                        wu.showMsg_By_String(getString(R.string.shujugengxinchenggong));
                    }else if(token.equals(TOKEN_CUSTOMERLIST)){
                        // Only the first customer record is used to fix the payment option.
                        setFuKuanXingShi(result.getJSONArray("Results").getJSONObject(0));
                    }
                }else{
                    wu.showMsg_By_String(wu.decode2String(result.getString("Message")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
        }
    }

    @Override
    public void callback(View view, Object data) {
        try {
            if(view==tv_Ware){
                JSONObject json=(JSONObject) data;
                view.setTag(json.getInt("ID"));
                ((TextView)view).setText(wu.decode2String(json.getString("City")));
                tv_jiaogedizhi.setText(wu.decode2String(json.getString("Address")));
            }else{
                ((TextView)view).setText(data+"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSureclick(View v) {
        // Only the password dialog's confirm button is handled.
        switch (v.getId()) {
            case R.id.psw_sure:
                try {
                    HshjConfirmOrder(dialog_psw.getPassWord());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
    /**
     * 判断是否可以下单
     * @return
     */
    private boolean  canPass(){
        // Rows are checked first: creator.filterNull returns "-1" for a complete row, and
        // otherwise the message to show, and the loop stops at the first bad row. Then the fields
        // are checked in a fixed order and only the first failure is reported, with its name put
        // into the nulltips text.
        boolean b=true;
        String tips=null;
        for(int i=0;i<views.size();i++){
            if(!creator.filterNull((ViewGroup)views.get(i)).equals("-1")){
                wu.showMsg_By_String(creator.filterNull((ViewGroup)views.get(i)));
                b=false;
                break;
            }
        }
        if(b){
            if(et_ChengDuiDay.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_ChengDuiDay);
                tips=getResources().getString(R.string.chengduiqixian2);
            }else if(et_QualityStandard.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_QualityStandard);
                tips=getResources().getString(R.string.zhiliangbiaozhun2);
            }else if(et_XiangGuanZhengShu.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_XiangGuanZhengShu);
                tips=getResources().getString(R.string.xianguanzhengshu2);
            }else if(et_ZhongCaiCity!=null&&et_ZhongCaiCity.getVisibility()==View.VISIBLE
                    &&et_ZhongCaiCity.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_ZhongCaiCity);
                tips=getResources().getString(R.string.zhongcaichengshi2);
            }else if(et_FuJiaTiaoKuan.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_FuJiaTiaoKuan);
                tips=getResources().getString(R.string.fujia2);
            }else if(et_SignAddress.getText().toString().trim().length()==0){
                b=false;
                cu.getFocus(et_SignAddress);
                tips=getResources().getString(R.string.htqiandingdizhi2);
            }else if(!et_YuFuKuanPercent.getText().toString().trim().matches("\\d+(\\.\\d*)?")){
                b=false;
                cu.getFocus(et_YuFuKuanPercent);
                tips=getResources().getString(R.string.yufukuanbili2);
            }else if(Double.valueOf(et_YuFuKuanPercent.getText().toString().trim())>100){
                // 预付款比例仅在是数字时解析
                b=false;
                cu.getFocus(et_YuFuKuanPercent);
                wu.showMsg_By_String(getResources().getString(R.string.yufukuanpec_tips));
            }else if(tv_Ware.getText().toString().trim().length()==0){
                Log.e(TAG,tv_Ware.getTag()+"ss");
                b=false;
                // An empty city label means no ware was chosen or none was returned.
                tips="请选择交割城市";
            }
            if(tips!=null){
                wu.showMsg_By_String(getResources().getString(R.string.nulltips, tips));
            }
        }
        return b;
    }
}
