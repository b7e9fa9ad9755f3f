/*
 * Builds and sends a purchase form made of one or more resource rows plus radio groups and text
 * fields for payment, delivery, dispute handling and signing. onCreate reads the arguments, and
 * onCreateView inflates the layout, wires listeners and fills the radio groups. setValue then
 * fills the form from the passed resource and restore map, or asks the server for a saved record.
 * Radio changes write string codes into fields and trigger a warehouse lookup, and each server
 * reply comes back through onTaskComplete, routed by token. Submit and save both pass canPass,
 * then serialize tmpList and the field values through setParams, so tmpList must list the same
 * rows as ll_res_add.
 */
package com.dorsara.www.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsara.www.R;
import com.dorsara.www.activity.HomeActivity;
import com.dorsara.www.activity.JiaoHuoDiZhiActivity;
import com.dorsara.www.adapter.GroupMultiAdapter;
import com.dorsara.www.adapter.GroupSingleAdapter;
import com.dorsara.www.dialog.BaseDaiLog;
import com.dorsara.www.dialog.ResOptDown2UpAlertDialog;
import com.dorsara.www.dialog.WarningAlertDialog;
import com.dorsara.www.interfaces.AsyncTaskCompleteListener;
import com.dorsara.www.interfaces.FragmentCallBack;
import com.dorsara.www.interfaces.ListViewCallBack;
import com.dorsara.www.model.Constant;
import com.dorsara.www.model.Creator;
import com.dorsara.www.model.JiaoHuoFangShi;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.model.XinCaiGouCreator;
import com.dorsara.www.tools.DateTimePickDialogUtil;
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

/**
 * Acts as its own click, checked-change, long-click, async-result and dropdown listener, so each
 * handler routes on a view id, a RadioGroup id or a request token.
 */
public class XinCaiGouFragment extends BaseFramgent implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, AsyncTaskCompleteListener<JSONObject>, ListViewCallBack {

    /**
     * Argument keys; the value under BUNDLE_ORIGIN is compared with the ORIGIN_TYPE constants in
     * setValue to pick how the form is filled.
     */
    public static final String BUNDLE_ORIGIN = "origin";
	public static final String ORIGIN_TYPE_0 = "xincaigou";
    public static final String ORIGIN_TYPE_1 = "dingqicaigou";
    public static final String ORIGIN_TYPE_2 = "origin_dingdan";
    public static final String BUNDLE_VALUE = "value";
    public static final String BUNDLE_RESTORE = "restore";
    /**
     * Saved-record id read from the "DingQiId" argument and sent unchanged in the detail request.
     */
    private String dqid;
    /**
     * JSON text of a single resource, decoded through creator.deCodeBase64 to prefill new rows;
     * cleared in onDestroy.
     */
    private String value;
	
	private FragmentCallBack fcallback;
	/**
	 * Each group gets its buttons from a Constant map in initValue; later code casts children 0
	 * and 1 to RadioButton, so each group needs at least two buttons.
	 */
	private RadioGroup rg_jiaohuofangshi, rg_fukuanxingshi, rg_fukuanleibie,
			rg_zhongcaixingshi;
	protected PopWindow mSpinerPopWindow;
	private DateTimePickDialogUtil dateDialog, dateDialog2;
	private Button btn_submit, btn_save,btn_addjiaohuodi;
	/**
	 * Codes sent to the server, written only by the checked-change handlers; they stay null until
	 * a button in the matching group is checked.
	 */
	private String FuKuanFangShi, JiaoHuoFangShi, FuKuanXingShi,
			ZhengYiJieJueFangShi;
	private EditText et_YuFuKuanPercent, et_ChengDuiDay,
			et_QualityStandard, et_XiangGuanZhengShu, et_ZhongCaiCity,
			et_FuJiaTiaoKuan;
	/**
	 * tv_Ware shows the delivery city while its tag carries the warehouse id that setParams sends
	 * as WareId.
	 */
	private TextView tv_Ware, tv_jiaogedizhi, tv_JiaoHuoDate, et_SignAddress,
			tv_SignDate,tv_ZhongCaiCitytitle;
	private LinearLayout ll_res_add, ll_res_baseInfo;

	private Creator creator;
	/**
	 * Map parsed from the BUNDLE_RESTORE string; restoreValue reads its "ResourceInfo" entry.
	 */
	private Map<String, Object> restore;
	/**
	 * Delivery mode, warehouse id, city and address taken from loaded data; setWare uses it to
	 * keep these values when the matching delivery mode is checked.
	 */
	private JiaoHuoFangShi model_jhfs;

	private GroupSingleAdapter gAdapter;
	private GroupMultiAdapter gmAdapter;
	private ResOptDown2UpAlertDialog menuWindow;
	
	private WarningAlertDialog dialog;
	private String origin_type;
	private String res_map;
	/**
	 * Member id used for the warehouse lookup; set by setSignPlace and reused by onResume to
	 * refresh the list.
	 */
	String mid = null;
	/**
	 * Arguments bundle; onClick also adds keys to it and attaches it to outgoing intents.
	 */
	private Bundle bundle;
	private Context context;
	
	/**
	 * Each request carries one of these tokens, and onTaskComplete compares the token to decide
	 * how to read the reply.
	 */
	private static final String TOKEN_WARE = "getWare";
	private static final String TOKEN_SAVE = "save";
	private static final String TOKEN_SUBMIT = "submit";
	private static final String TOKEN_GETDETAIL = "getdatail";
	private static final String TOKEN_CUSTOMERLIST = "HshjGetCustomerList";

	private static final String TAG = "XinCaiGouFragment";

	/**
	 * tmpList holds the resource row views in the order they were added, and tmpView holds the row
	 * waiting for delete confirmation.
	 */
	private List<View> tmpList = null;
	private View tmpView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments gets an empty bundle, so every lookup in initBundle
		// returns null and restore stays null.
		bundle = getArguments() == null ? new Bundle() : getArguments();
		initBundle();
	}

	private void initBundle() {
		if (bundle != null) {
			value = bundle.getString(BUNDLE_VALUE);
			dqid = bundle.getString("DingQiId");
			origin_type = bundle.getString(BUNDLE_ORIGIN);
            res_map = bundle.getString(BUNDLE_RESTORE);

            // A missing restore string sends restoreValue down the default-value path.
            if (res_map == null)
                restore = null;
            else {
                // A parse failure is only printed, leaving restore null, so the form falls back to
                // defaults.
                try {
                    JSONObject json = new JSONObject(res_map);
                    restore = cu.json2Map(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // tmpList is created here, before onCreateView, because the first addResItem call appends
        // to it.
        tmpList = new ArrayList<>();
    }



	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied; the lint
		// warning is suppressed above.
		View view = inflater.inflate(R.layout.fragment_xincaigou, null);
		init(view);

		try {
			// Runs after init so the row container and the filled radio groups already exist when
			// values are loaded.
			setValue(origin_type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;

	}


	@Override
	public void onResume() {
		super.onResume();
		// This local bundle hides the field; it only carries the flags btn=false and btn2=true to
		// the host activity through fcallback.
		Bundle bundle = new Bundle();
		bundle.putBoolean("btn", false);
		bundle.putBoolean("btn2", true);
		fcallback.xianHuoCallBack(bundle);
        btn_opt.setVisibility(View.VISIBLE);

		// Once a delivery mode has set mid, every resume fetches the warehouse list again.
		if (mid != null) {
			ZgdzwzGetWare(TOKEN_WARE, mid);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// btn_opt belongs to the activity, so it is hidden while this fragment is stopped and
		// shown again in onResume.
		btn_opt.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG,"销毁额吗");
		super.onDestroy();
        value = null;
	}

	/**
	 * Dialogs, adapters and pickers must exist before initView and initListener; initValue runs
	 * last and fills the radio groups whose listeners are already set.
	 */
	private void init(View view) {
		context = getActivity();
        dialog = new WarningAlertDialog(context);
        gAdapter = new GroupSingleAdapter(context);
        gmAdapter = new GroupMultiAdapter(context);
        mSpinerPopWindow = new PopWindow(context);
        mSpinerPopWindow.setOnListViewListListener(this);
        // Two pickers with different formats: a full date for the signing date and year-month for
        // the delivery date.
        dateDialog = new DateTimePickDialogUtil(getActivity(), "yyyy-MM-dd");
        dateDialog2 = new DateTimePickDialogUtil(getActivity(), "yyyy-MM");
        creator = new XinCaiGouCreator(context);
        initView(view);
        initListener();
        initValue();
    }
	private void initView(View view) {
		// btn_back and btn_opt come from the activity layout, not the fragment view, so they are
		// shared with the host.
		btn_back = (Button) getActivity().findViewById(R.id.back);
		ll_res_add = (LinearLayout) view.findViewById(R.id.res_add);
		ll_res_baseInfo = (LinearLayout) view.findViewById(R.id.baseInfo);
        btn_opt = (Button) getActivity().findViewById(R.id.opt);

        rg_jiaohuofangshi = (RadioGroup) view
				.findViewById(R.id.jiaohuofangshi);
		rg_fukuanxingshi = (RadioGroup) view.findViewById(R.id.FuKuanFangShi);
		rg_fukuanleibie = (RadioGroup) view.findViewById(R.id.FuKuanXingShi);
		rg_zhongcaixingshi = (RadioGroup) view
				.findViewById(R.id.ZhengYiJieJueFangShi);
		tv_Ware = (TextView) view.findViewById(R.id.WareId);

		tv_jiaogedizhi = (TextView) view.findViewById(R.id.jiaogedizhi);
		tv_JiaoHuoDate = (TextView) view.findViewById(R.id.JiaoHuoDate);
		et_SignAddress = (EditText) view.findViewById(R.id.SignAddress);
		tv_SignDate = (TextView) view.findViewById(R.id.SignDate);
		et_YuFuKuanPercent = (EditText) view.findViewById(R.id.YuFuKuanPercent);
		et_ChengDuiDay = (EditText) view.findViewById(R.id.ChengDuiDay);
		et_QualityStandard = (EditText) view
				.findViewById(R.id.QualityStandard);
		et_XiangGuanZhengShu = (EditText) view
				.findViewById(R.id.XiangGuanZhengShu);
		et_FuJiaTiaoKuan = (EditText) view.findViewById(R.id.FuJiaTiaoKuan);

		btn_submit = (Button) view.findViewById(R.id.submit);
		btn_save = (Button) view.findViewById(R.id.save);
        btn_addjiaohuodi = (Button) view.findViewById(R.id.id_addjiaohuodi);

        et_ZhongCaiCity = (EditText) view.findViewById(R.id.ZhongCaiCity);
		tv_ZhongCaiCitytitle = (TextView) view.findViewById(R.id.ZhongCaiCitytitle);

	}

	private void initValue() {
        btn_opt.setVisibility(View.VISIBLE);
		btn_opt.setBackground(getResources().getDrawable(R.drawable.add));

		// Each map is sorted by key before use, so the button order, and with it the meaning of
		// indexes 0 and 1, follows the key order.
		setRadioButton(rg_jiaohuofangshi, cu.sortMapByKey(Constant.tihuofangshi_map));
		setRadioButton(rg_fukuanxingshi, cu.sortMapByKey(Constant.FuKuanXingShi_map));
		setRadioButton(rg_fukuanleibie, cu.sortMapByKey(Constant.FuKuanFangShi_map));
		setRadioButton(rg_zhongcaixingshi,
				cu.sortMapByKey(Constant.ZhengYiJieJueFangShi_map));

	}

	/**
	 * ORIGIN_TYPE_0 fills locally, ORIGIN_TYPE_1 requests the saved record with dqid, and
	 * ORIGIN_TYPE_2 or a null type leaves the form with no row and no checked buttons.
	 */
	private void setValue(String type) throws UnsupportedEncodingException, JSONException {
		if (type != null) {
			if (type.equals(ORIGIN_TYPE_0)) {
				setResDetialValue();
			} else if (type.equals(ORIGIN_TYPE_1)) {
				HshjDingQiCaiGouDetail(dqid);
			} else if (type.equals(ORIGIN_TYPE_2)) {
			}

		}
	}

	private void setResDetialValue() throws JSONException, UnsupportedEncodingException {

        // Starts from an empty row container; with a passed resource the first row shows its
        // values as hints, otherwise a blank row is added.
        ll_res_add.removeAllViews();
        if (value != null) {
            addResItem(creator.deCodeBase64(new JSONObject(
                    value)), false, true);
        } else {
            addResItem(null, true, true);
        }
		restoreValue(restore);
	}

	/**
	 * 自己不另存为新采购便将返回的restore数据加载
	 * 
	 * @param map
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void restoreValue(Map<String, Object> map) throws JSONException, UnsupportedEncodingException {
		// The restore map's "ResourceInfo" entry is turned back into JSON, and isBase=false means
		// its strings are used as plain text.
		if (map != null) {
			JSONObject json = new JSONObject(map.get("ResourceInfo")
					.toString());
			setDingQiValue(json,false);
		} else {
			setDefaultValue();
		}
		// The customer list is requested on both paths; its reply can disable the payment radio
		// buttons.
		HshjGetCustomerList();
	}

	/**
	 * 加载定期采购数据api
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private JSONObject setDingQiValue(JSONObject json,Boolean isBase)
			throws JSONException, UnsupportedEncodingException {
		// A new snapshot is made on every call, even when json is null.
		model_jhfs = new JiaoHuoFangShi();
		if (json != null) {
			JSONArray arr = json.getJSONArray("Resources");
			for (int index = 0; index < arr.length(); index++) {
				JSONObject jsontmp = arr.getJSONObject(index);
				if(isBase){
					addResItem(creator.deCodeBase64(jsontmp),false, false);
				}else{
					addResItem(cu.json2Map(jsontmp),false, false);
				}
			}

			// Codes map to button indexes the same way the handlers write them: FKXS_XKHH→0,
			// JiaoHuoFangShi "1"→0, FuKuanXingShi "2"→0, ZhengYiJieJueFangShi "1"→0, and any other
			// value→1. Each setChecked fires onCheckedChanged.
			if (json.getString("FuKuanFangShi").equals(User.FKXS_XKHH)) {
				((RadioButton) rg_fukuanxingshi.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) rg_fukuanxingshi.getChildAt(1)).setChecked(true);
			}

			// Checking a delivery button runs setSignPlace, which starts a warehouse request; when
			// the reply arrives, setWare keeps the city and address saved in model_jhfs.
			if (json.getString("JiaoHuoFangShi").equals("1")) {
				((RadioButton) rg_jiaohuofangshi.getChildAt(0))
						.setChecked(true);

			} else {
				((RadioButton) rg_jiaohuofangshi.getChildAt(1))
						.setChecked(true);
			}
			model_jhfs.setJiaohuofangshi(json.getString("JiaoHuoFangShi"));
			if (json.getString("FuKuanXingShi").equals("2")) {
				((RadioButton) rg_fukuanleibie.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) rg_fukuanleibie.getChildAt(1)).setChecked(true);
			}

			if (json.getString("ZhengYiJieJueFangShi").equals("1")) {
				((RadioButton) rg_zhongcaixingshi.getChildAt(0))
						.setChecked(true);
				et_ZhongCaiCity.setVisibility(View.VISIBLE);
				if(isBase){
					et_ZhongCaiCity.setText(wu.decode2String(json
							.getString("ZhongCaiCity")));
				}else {
					et_ZhongCaiCity.setText(json
							.getString("ZhongCaiCity"));
				}
			} else {
				((RadioButton) rg_zhongcaixingshi.getChildAt(1))
						.setChecked(true);
			}

			// A null or absent WareId becomes the tag "-1".
			if (!json.isNull("WareId")) {
				tv_Ware.setTag(json.getString("WareId"));
			} else {
				tv_Ware.setTag("-1");
			}
			model_jhfs.setWid(tv_Ware.getTag()+"");
			// Set after the radio checks on purpose: setMonth resets ChengDuiDay to "0" when its
			// group changes, and this line restores the loaded value.
			et_ChengDuiDay.setText(json.getString("ChengDuiDay"));
			tv_SignDate.setText(json.getString("SignDate"));
			if(isBase){
				et_SignAddress.setText(wu.decode2String(json
						.getString("SignAddress")));
				et_QualityStandard.setText(wu.decode2String(json
						.getString("QualityStandard")));
				et_XiangGuanZhengShu.setText(wu.decode2String(json
						.getString("XiangGuanZhengShu")));
				et_FuJiaTiaoKuan.setText(wu.decode2String(json
						.getString("FuJiaTiaoKuan")));
				tv_jiaogedizhi.setText(wu.decode2String(json
						.getString("JiaoHuoAddress")));
				tv_Ware.setText(wu.decode2String(json
						.getString("JiaoGeCity")));
				model_jhfs.setJiaohuochengshi(wu.decode2String(json
						.getString("JiaoGeCity")));
				model_jhfs.setJiaohuodizhi(wu.decode2String(json
						.getString("JiaoHuoAddress")));
				Log.e(TAG,"tv_Ware ="+tv_Ware.getText());
			}else {
				et_SignAddress.setText(json
						.getString("SignAddress"));
				et_QualityStandard.setText(json
						.getString("QualityStandard"));
				et_XiangGuanZhengShu.setText(json
						.getString("XiangGuanZhengShu"));
				et_FuJiaTiaoKuan.setText(json
						.getString("FuJiaTiaoKuan"));
				tv_jiaogedizhi.setText(json
						.getString("JiaoHuoAddress"));
				tv_Ware.setText(json
						.getString("JiaoGeCity"));
				model_jhfs.setJiaohuochengshi(json
						.getString("JiaoGeCity"));
				model_jhfs.setJiaohuodizhi(json
						.getString("JiaoHuoAddress"));
			}

			// Also after the radio checks, because setYuFuKuan overwrites the percent with "100"
			// or "0".
			et_YuFuKuanPercent.setText(json
					.getString("YuFuKuanPercent"));
			tv_JiaoHuoDate.setText(json.getString("JiaoHuoDate"));
		}

		return json;
	}


	/**
	 * When the first customer's payment code equals FKXS_XKHH, both payment buttons are disabled,
	 * locking whichever one is checked; any other code changes nothing.
	 */
	private void setFuKuanXingShi(JSONObject json) throws JSONException {
		if(json.getString("FuKuanFangShi").equals(User.FKXS_XKHH)){
			RadioButton rb = (RadioButton)rg_fukuanxingshi.getChildAt(0);
			rb.setEnabled(false);
			RadioButton rb1 = (RadioButton)rg_fukuanxingshi.getChildAt(1);
			rb1.setEnabled(false);
		}
	}

	/**
	 * btn_opt lives in the activity but is handled here, so a tap on it opens this fragment's
	 * options dialog.
	 */
	private void initListener() {
		rg_fukuanleibie.setOnCheckedChangeListener(this);
		rg_fukuanxingshi.setOnCheckedChangeListener(this);
		rg_jiaohuofangshi.setOnCheckedChangeListener(this);
		rg_zhongcaixingshi.setOnCheckedChangeListener(this);

		btn_submit.setOnClickListener(this);
		btn_save.setOnClickListener(this);
        btn_addjiaohuodi.setOnClickListener(this);
		tv_JiaoHuoDate.setOnClickListener(this);
		tv_SignDate.setOnClickListener(this);
		tv_Ware.setOnClickListener(this);
        btn_opt.setOnClickListener(this);
	}

	/**
	 * Each setChecked fires its handler, so the codes, the percent of 100, ChengDuiDay of 0, the
	 * hidden dispute-city field and a warehouse request all follow from these four lines; the two
	 * date fields are then set through setSingleTime.
	 */
	private void setDefaultValue() {
		((RadioButton) rg_jiaohuofangshi.getChildAt(0)).setChecked(true);
		((RadioButton) rg_fukuanxingshi.getChildAt(0)).setChecked(true);
		((RadioButton) rg_fukuanleibie.getChildAt(0)).setChecked(true);
		((RadioButton) rg_zhongcaixingshi.getChildAt(1)).setChecked(true);
		dateDialog.setSingleTime(tv_SignDate);
		dateDialog2.setSingleTime(tv_JiaoHuoDate);
	}

	/**
	 * Confirming removes the row stored in tmpView by onLongClick.
	 */
	private void initDialog( String msg) {
		dialog.showDialog();
		dialog.setMsg(msg);
		dialog.setonSureButtonListener(new BaseDaiLog.OnSureButtonListener() {
			@Override
			public void onSureclick(View v) {
				delRes();
			}
		});
	}

	/**
	 * Asks for a save name. An empty name keeps the dialog open with a prompt. A non-empty name
	 * calls the save method and then dismisses the dialog, even when canPass stops the request.
	 */
	private void initDialog2(String msg) {
		dialog.showDialog();
		dialog.setMsg(msg);
		dialog.showET(null);
		dialog.setonSureButtonListener(new BaseDaiLog.OnSureButtonListener() {
            @Override
            public void onSureclick(View v) {

                try {
                    String name = dialog.getNameValue();
                    if (name.length() > 0) {
                        HshjSaveDingQiCaiGou(name);// 定期采购就执行保存操作呀
                        dialog.dismiss();
                    } else {
                        wu.showMsg_By_String("填个标题不好吗？");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

	}

	/**
	 * Removes the row stored by onLongClick from both containers, then closes the dialog.
	 */
	private void delRes() {
		removeItem(tmpView);
		dialog.dismiss();
	}

	/**
	 * Every row is added to ll_res_add and tmpList together so they stay aligned. A long press on
	 * a row starts deletion. isHint chooses whether the map fills the row as hints or as values.
	 */
	private void addResItem(Map<String, Object> map,
                            Boolean isPMEdit, Boolean isHint) throws UnsupportedEncodingException {
		View view = cu.CreateViewByInflater(R.layout.item_add_res_layout,
				null);
		view.setOnLongClickListener(this);
		ll_res_add.addView(view);
		tmpList.add(view);

		if (map != null) {//因为有些吸收直接传的对象目前是产品(pinming)
			// If neither key is present, the string "null" is used, which matches no product, so
			// the row gets no option list.
			String name = map.get("Name") == null ? map
					.get("pinming") + "" : map.get("Name") + "";
			String[] fangshi = setBaoJiaFangshi(name);
            TextView tv = (TextView) view.findViewById(R.id.BaoZhuangFangShi);
            TextView tv2 = (TextView) view.findViewById(R.id.BaoZhuangFangShi2);
            TextView tv3 = (TextView) view.findViewById(R.id.Name);

			// With no option list, the static field is shown and the dropdown field is hidden;
			// otherwise the dropdown field opens the option popup on click.
			if (fangshi == null) {
				tv2.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			} else {
				TextView tv1 = (TextView) view.findViewById(R.id.BaoZhuangFangShi);
				tv1.setOnClickListener(this);
			}
			tv3.setEnabled(false);// 因为资源在json中没有所以只能玩这出了
			// Only when the map has no packaging value does it get the first listed option; this
			// changes the caller's map.
			if (map.get("BaoZhuangFangShi") == null)
				if (fangshi != null) {
					map.put("BaoZhuangFangShi", fangshi[0]);
				}

			if (isHint) {
				creator.setViewHint(view, map);
			} else {
				creator.setViewValue(view, map);
			}

		} else {
            // Blank row: static packaging field shown, and the name field gets the gray rounded
            // background.
            TextView tv = (TextView) view.findViewById(R.id.BaoZhuangFangShi);
            TextView tv2 = (TextView) view.findViewById(R.id.BaoZhuangFangShi2);
            tv2.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
            TextView tv3 = (TextView) view.findViewById(R.id.Name);
            tv3.setBackground(getResources().getDrawable(R.drawable.yuanjiao_corners_bg_gray_white));
		}
	}


	/**
	 * Maps a product name to one of four string-array resources; two pairs of names share an
	 * array, and any other name returns null.
	 */
	private String[] setBaoJiaFangshi(String type){
		String[] fangshi = null;
		if (type.equals("光面钢丝")) {
			fangshi = getResources().getStringArray(
					R.array.guangmiangangsi);
		} else if (type.equals("磷化钢丝")
				|| type.equals("光面钢绞线")) {
			fangshi = getResources().getStringArray(
					R.array.linhuagangsi);
		} else if (type.equals("镀锌钢丝")
				|| type.equals("镀锌钢绞线")) {
			fangshi = getResources().getStringArray(
					R.array.duxinggangjiaoxian);
		} else if (type.equals("铠装钢丝")) {
			fangshi = getResources().getStringArray(
					R.array.kaizhuanggangsi);
		}
		return fangshi;
	}
	/**
	 * Removes the row from both containers so tmpList stays in step with what is shown.
	 */
	private void removeItem(View childView) {
		ll_res_add.removeView(childView);
		tmpList.remove(childView);
	}

	/**
	 * 初始化PopWindow
	 * 
	 * @param popWindow
	 * @param v
	 * @param adapter
	 * @param width
	 */
	@SuppressLint("NewApi")
	private void initSpinerPopWindow(PopWindow popWindow, View v,
			BaseAdapter adapter, int width) {
		// Points the popup at the tapped view, refreshes the adapter and shows it below the view,
		// shifted left by half its width.
		popWindow.setTargetView(v);
		popWindow.setAdatper(adapter);
		adapter.notifyDataSetChanged();
		popWindow.setWidth(width);
		popWindow.showAsDropDown(v, -width / 2, 0, Gravity.BOTTOM);
	}

	/**
	 * 初始化DateDialog
	 * 
	 * @param v
	 * @param dd
	 */
	private void initDateDialog(TextView v, DateTimePickDialogUtil dd) {
		// The picker writes the chosen date into the tapped text view.
		dd.setTargetView(v, null);
		dd.showTime();
	}

	// 交货方式点击时触发
	private void setSignPlace(int checkedId) {

		// Reads the user from stored info. Button 0 sets code "1" and uses the user's HshjMid,
		// falling back to a fixed id when it is null. Button 1 sets code "2" and uses the user's
		// own mid. The add-address button is hidden first and shown again only for the matching
		// role.
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		User user = permanentSavedObject.getUser();
		btn_addjiaohuodi.setVisibility(View.GONE);

		if (checkedId == rg_jiaohuofangshi.getChildAt(0).getId()) {
			JiaoHuoFangShi = "1";
			mid = user.getHshjMid();
			if (mid == null) {
				mid = "6624";
			}
			// For button 0 the role must equal User.ISHSHJ, and for button 1 it must equal
			// User.NOHSHJ; setAddJiaoHuoDi then also checks getIsMain.
			if(user.getIsHshj().equals(User.ISHSHJ)){ //如果是会商（自己是老大），客户中心增加按钮
                setAddJiaoHuoDi();
			}
		} else {
			JiaoHuoFangShi = "2";
			if(user.getIsHshj().equals(User.NOHSHJ)){//如果是客户， 客户中心增加按钮
				setAddJiaoHuoDi();
			}
			mid = user.getMid();
		}
		// Every delivery change requests warehouses for the chosen mid; setWare fills city and
		// address from the reply.
		ZgdzwzGetWare(TOKEN_WARE, mid);

	}

	// 预付款比例点击时触发
	private void setYuFuKuan(int checkedId) {
		// Button 0 sets FKXS_XKHH with a percent of 100, and button 1 sets FKXS_XHHK with a
		// percent of 0.
		if (checkedId == rg_fukuanxingshi.getChildAt(0).getId()) {
			cu.setEidtbleBackGroud(et_YuFuKuanPercent, true);
			et_YuFuKuanPercent.setText("100");
			FuKuanFangShi = User.FKXS_XKHH;
		} else {
			cu.setEidtbleBackGroud(et_YuFuKuanPercent, false);
			et_YuFuKuanPercent.setText("0");
			FuKuanFangShi = User.FKXS_XHHK;
		}
	}

	// 付款类别点击时触发
	private void setMonth(int checkedId) {
		// Button 0 sends "2" and button 1 sends "4"; either way ChengDuiDay resets to "0".
		if (checkedId == rg_fukuanleibie.getChildAt(0).getId()) {
			cu.setEidtbleBackGroud(et_ChengDuiDay, false);
			FuKuanXingShi = "2";
		} else {
			cu.setEidtbleBackGroud(et_ChengDuiDay, true);
			FuKuanXingShi = "4";
		}
		et_ChengDuiDay.setText("0");
	}

	// 争议解决方式点击时触发
	private void setZhongCai(int checkedId) {
		// Button 0 (code "1") shows the city field and its title; button 1 (code "2") hides both,
		// and canPass then skips the city check.
		if (checkedId == rg_zhongcaixingshi.getChildAt(0).getId()) {
			ZhengYiJieJueFangShi = "1";
			et_ZhongCaiCity.setVisibility(View.VISIBLE);
			tv_ZhongCaiCitytitle.setVisibility(View.VISIBLE);
		} else {
			ZhengYiJieJueFangShi = "2";
			et_ZhongCaiCity.setVisibility(View.GONE);
			tv_ZhongCaiCitytitle.setVisibility(View.GONE);
		}

	}

	private Map<String, Object> setParams() throws UnsupportedEncodingException, JSONException {
		// params is cleared and refilled, and the same object is returned. Resources are
		// serialized from tmpList, so rows are sent in the order they were added. WareId is sent
		// as whatever object the tag holds.
		params.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		// 添加资源信息
		map.put("Resources", creator.Views2JsonArrs(tmpList, false));
		map.put("FuKuanFangShi", FuKuanFangShi);
		map.put("YuFuKuanPercent", et_YuFuKuanPercent.getText() + "");// 必填
		map.put("JiaoHuoFangShi", JiaoHuoFangShi);
		map.put("JiaoHuoDate", tv_JiaoHuoDate.getText() + "");
		map.put("WareId", tv_Ware.getTag());
		map.put("FuKuanXingShi", FuKuanXingShi);
		map.put("ChengDuiDay", et_ChengDuiDay.getText() + "");// 必填
		map.put("SignDate", tv_SignDate.getText() + "");
		map.put("SignAddress", et_SignAddress.getText());
		map.put("QualityStandard", et_QualityStandard.getText());// 必填
		map.put("XiangGuanZhengShu", et_XiangGuanZhengShu.getText());// 必填
		map.put("ZhengYiJieJueFangShi", ZhengYiJieJueFangShi);
		// The city text is sent even while the field is hidden.
		map.put("ZhongCaiCity",
				et_ZhongCaiCity == null ? "" : et_ZhongCaiCity.getText() + "");
		map.put("FuJiaTiaoKuan", et_FuJiaTiaoKuan.getText());
		map.put("JiaoGeCity", tv_Ware.getText() + "");// 必填
		map.put("JiaoHuoAddress", tv_jiaogedizhi.getText() + "");

		params.put("ResourceInfo", cu.map2Json(map));
		return params;
	}

	private void HshjPublishProductAndCreateOrde() throws UnsupportedEncodingException, JSONException {
		// Only members pass; others see a message and nothing is validated or sent.
		if (permanentSavedObject.getUser().getIsHshjMember().equals(User.ISHSHJMEMBER)) {
			if (canPass()) {
                // setParams clears and returns params itself, so putAll adds nothing new; mod and
                // action are added after it.
                params.clear();
                params.putAll(setParams());
				params.put("mod", "HshjResource");
				params.put("action", "HshjPublishProductAndCreateOrder");
				httpRequestHelper.sendHTData2Server(this,
						TOKEN_SUBMIT, params, true);
			}
		} else {
			wu.showMsg_By_String(getResources().getString(R.string.bunengfabu2));
		}
	}

	/**
	 * Rows are checked first: the first row whose filterNull result is anything other than "-1"
	 * has that text shown, and checking stops. Then the fields are checked in a fixed order, and
	 * only the first failure is focused and reported through the nulltips format. The percent must
	 * match digits with an optional decimal part: "50", "12.5" and "100." pass, while "", ".5" and
	 * "-5" fail.
	 */
	private boolean canPass() {
		boolean canPass = true;
		// 先验证资源
		for (int index = 0; index < tmpList.size(); index++) {
			if (!creator.filterNull((ViewGroup) tmpList.get(index)).equals(
					"-1")) {
				wu.showMsg_By_String(creator
						.filterNull((ViewGroup) tmpList.get(index)));
				canPass = false;
				break;
			}
		}
		// 再验证其他信息
		if (canPass) {
			String msg = null;
			String yufubiliText = et_YuFuKuanPercent.getText().toString().trim();
			// 为空或不是数字时由下面的校验提示
			boolean isNumber = yufubiliText.matches("\\d+(\\.\\d*)?");
			double yufubili = isNumber ? Double.valueOf(yufubiliText) : 0;
			// An empty percent passes the emptiness checks above it and is caught later as not a
			// number.
			if (et_ChengDuiDay.getText().toString().trim().length() == 0) {
				canPass = false;
                cu.getFocus(et_ChengDuiDay);
                msg = getResources().getString(R.string.chengduiqixian2);
			} else if (et_QualityStandard.getText().toString().trim()
					.length() == 0) {
				canPass = false;
                cu.getFocus(et_QualityStandard);
                msg = getResources().getString(R.string.zhiliangbiaozhun2);
            } else if (et_XiangGuanZhengShu.getText().toString().trim()
                    .length() == 0) {
                canPass = false;
                cu.getFocus(et_XiangGuanZhengShu);
                msg = getResources().getString(R.string.xianguanzhengshu2);
            } else if (et_ZhongCaiCity != null
                    && et_ZhongCaiCity.getVisibility() == View.VISIBLE
                    && et_ZhongCaiCity.getText().toString().trim().length() == 0) {
                canPass = false;
                cu.getFocus(et_ZhongCaiCity);
                msg = getResources().getString(R.string.zhongcaichengshi2);
            } else if (et_FuJiaTiaoKuan.getText().toString().trim().length() == 0) {
                canPass = false;
                cu.getFocus(et_FuJiaTiaoKuan);
                msg = getResources().getString(R.string.fujia2);
			} else if (et_SignAddress.getText().toString().trim().length() == 0) {
				canPass = false;
                cu.getFocus(et_SignAddress);
                msg = getResources().getString(R.string.htqiandingdizhi2);
			} else if (!isNumber) {
				canPass = false;
                cu.getFocus(et_YuFuKuanPercent);
                msg = getResources().getString(R.string.yufukuanbili2);
			} else if (yufubili > 100) {
				canPass = false;
                cu.getFocus(et_YuFuKuanPercent);
                wu.showMsg_By_String(getResources().getString(R.string.yufukuanpec_tips));
            } else if (tv_Ware.getText().toString().trim().length() == 0) {
                Log.e(TAG, tv_Ware.getTag() + "ss");
				canPass = false;
                msg = "请选择交割城市";
			}
            if (msg != null)
                wu.showMsg_By_String(getResources().getString(R.string.nulltips, msg));
		}

		return canPass;
	}

	// 获取定期采购详情
	private void HshjDingQiCaiGouDetail(String id) throws UnsupportedEncodingException, JSONException {
		// The reply arrives under TOKEN_GETDETAIL and fills the form with isBase=true.
		params.clear();
		params.put("mod", "HshjResource");
		params.put("action", "HshjDingQiCaiGouDetail");
		params.put("DingQiId", id);
		httpRequestHelper.sendHTData2Server(this, TOKEN_GETDETAIL,
				params, true);
	}

	// 保存新采购
	private void HshjSaveDingQiCaiGou(String dqname) throws UnsupportedEncodingException, JSONException {
		// User info is reloaded before saving; the request goes out only after canPass succeeds.
		permanentSavedObject = (PermanentSavedObject) spu.getInfo("info_user");
		if (canPass()) {
            params.clear();
            params.putAll(setParams());
			params.put("mod", "HshjResource");
			params.put("DDName", dqname);
			params.put("action", "HshjSaveDingQiCaiGou");
			httpRequestHelper.sendHTData2Server(this,
					TOKEN_SAVE, params, true);
		}

	}

	// 客户中心获取客户列表
	private void HshjGetCustomerList() {
		// Requests the first page of up to 50 customers, although the reply handler reads only the
		// first entry.
		params.clear();
		params.put("action", "ZoneAppGetCustomerList");
		params.put("mod", "ZoneAppInfo");
		// ZoneMid comes from the cached permanentSavedObject, while id comes from a fresh read of
		// the stored user.
		params.put("ZoneMid", permanentSavedObject.getUser().getHshjMid());
		params.put("id", ((PermanentSavedObject) spu.getInfo("info_user")).getUser().getMid());
		params.put("Page", "1");
		params.put("Records", "50");
		httpRequestHelper.sendHTData2Server(this,
				TOKEN_CUSTOMERLIST, params, true);

	}

	@Override
	public void onClick(View v) {
		try {
			// The "xiangtong" and "butong" ids come from the options dialog, which was built with
			// this fragment as its listener.
			switch (v.getId()) {
				case R.id.xiangtong:
					// Adds a row like the first one, prefilled as hints when a resource was
					// passed.
					if (value != null) {
						addResItem(creator.deCodeBase64(new JSONObject(
								value)), false, true);
					} else {
						addResItem(null, false, true);
					}
					break;
				case R.id.butong:
					// After validation, the current form is stored under BUNDLE_RESTORE in the
					// shared bundle and HomeActivity is started with the activity's own intent, so
					// initBundle can later parse it into restore. The options dialog closes
					// whether or not validation passed.
					if(canPass()){
                        Intent intent = getActivity().getIntent();
                        bundle.putString(BUNDLE_RESTORE,setParams().toString());
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(),
                                HomeActivity.class);
                        startActivity(intent);

                    }
					menuWindow.dismiss();
					break;
				case R.id.id_addjiaohuodi:
					Intent intent3 = new Intent();
					intent3.setClass(getActivity(), JiaoHuoDiZhiActivity.class);
					// Reuses the arguments bundle to carry the address-chooser type.
					bundle.putString(JiaoHuoDiZhiActivity.BUNDLE_CHOOSE_TYPE, JiaoHuoDiZhiActivity.CHOOSETYPE_1);
					intent3.putExtras(bundle);
					getActivity().startActivity(intent3);
					break;
				case R.id.opt:
					// A new options dialog is built on each tap; the butong case dismisses it.
					menuWindow = new ResOptDown2UpAlertDialog(getActivity(), this);
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				case R.id.WareId:
					// The warehouse dropdown is as wide as the field's parent.
					initSpinerPopWindow(mSpinerPopWindow, v, gmAdapter,
							((ViewGroup) v.getParent()).getWidth());
					break;
		
				case R.id.SignDate:
					initDateDialog((TextView) v, dateDialog);
					break;
				case R.id.BaoZhuangFangShi:
					// The row's name field is found through the grandparent of the tapped field;
					// an unknown name gives a one-item list holding the current text.
					TextView tv = (TextView) ((View) v.getParent().getParent())
							.findViewById(R.id.Name);
					String[] fangshi = setBaoJiaFangshi(tv.getText().toString());
					
					if(fangshi==null){
						fangshi = new String[] { "" + ((TextView) v).getText() };
					}
					gAdapter.setList(Arrays.asList(fangshi));
					initSpinerPopWindow(mSpinerPopWindow, v, gAdapter,
							v.getWidth());
					break;
				case R.id.JiaoHuoDate:
					initDateDialog((TextView) v, dateDialog2);
					break;
				case R.id.submit:
					HshjPublishProductAndCreateOrde();
					break;
				case R.id.save:
                    initDialog2("请输入保存名称");
                    break;
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 设置交割地址自己通过方式选择
	private void setWare(JSONArray arrs) throws JSONException, UnsupportedEncodingException {
		// Clears city and address, then fills the adapter. The first entry with isDefault==1 is
		// picked, or index 0 if none is marked; for example, isDefault values [0,1,1] pick index
		// 1. If model_jhfs matches the checked delivery button, its saved values win and the
		// method returns. An empty list leaves the adapter and the fields empty.
		int targetIndex = 0;
		tv_Ware.setText("");
		tv_jiaogedizhi.setText("");
		if (arrs.length() > 0) {
			gmAdapter.setList(arrs);
			Log.e(TAG,"tv_Ware2 ="+tv_Ware.getText());
			for (int index = 0; index < arrs.length(); index++) {
				if (arrs.getJSONObject(index).getInt("isDefault") == 1) {
					targetIndex = index;
					break;
				}
			}

			//都匹配上了就用上次操作地址
			if(model_jhfs!=null){
				if(((model_jhfs.getJiaohuofangshi().equals("1")&&((RadioButton)rg_jiaohuofangshi.getChildAt(0)).isChecked()))
						||(model_jhfs.getJiaohuofangshi().equals("2") &&((RadioButton)rg_jiaohuofangshi.getChildAt(1)).isChecked())){
					tv_jiaogedizhi.setText(model_jhfs.getJiaohuodizhi());
					tv_Ware.setText(model_jhfs.getJiaohuochengshi());
					tv_Ware.setTag(model_jhfs.getWid());
					return;
				}
			}

			JSONObject json2 = arrs.getJSONObject(targetIndex);
					tv_jiaogedizhi.setText(wu.decode2String(json2
							.getString("Address")));
					tv_Ware.setText(wu.decode2String(json2
							.getString("City")));
					// Here the tag is set to the ID as a String, while the dropdown callback sets
					// it as an int.
					tv_Ware.setTag(json2.getString("ID"));
		}else{
			gmAdapter.setList(null);
		}
	}

    //如果是会商增加交割地址按钮
    private void setAddJiaoHuoDi(){
        // The button is shown only when getIsMain equals User.ISMAIN.
        if(permanentSavedObject.getUser().getIsMain().equals(User.ISMAIN)){
            btn_addjiaohuodi.setVisibility(View.VISIBLE);
        }else{
            btn_addjiaohuodi.setVisibility(View.GONE);
        }
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Routes by group id to the handler that writes that group's code.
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


	@Override
	public boolean onLongClick(View v) {
		// The last remaining row cannot be deleted. Returning false leaves the long-click
		// unconsumed.
		if(tmpList.size()==1){
			Toast.makeText(context, "当前资源不可删除", Toast.LENGTH_SHORT).show();
		}else{
			tmpView = v;
			initDialog(getResources().getString(R.string.delres));
		}
		return false;
	}
	
	
	@Override
	public void onTaskComplete(JSONObject result, String token) {
		try {
			if (result != null) {
				if (result.getInt("Success") == 1) {
					if (token.equals(TOKEN_WARE)) {
						JSONArray arrs = result.getJSONArray("Results");
						setWare(arrs);
					} else if (token.equals(TOKEN_SAVE)) {
                        wu.showMsg_By_String(getResources().getString(R.string.savechenggong));
						getActivity().finish();
					} else if (token.equals(TOKEN_SUBMIT)) {
                        wu.showMsg_By_String(getResources().getString(R.string.dingdanshengchengchenggong));
						getActivity().finish();
					} else if (token.equals(TOKEN_GETDETAIL)) {
                        // isBase=true because strings from this endpoint are decoded through
                        // creator.deCodeBase64 and wu.decode2String.
                        JSONObject json = result.getJSONObject("Result");
						setDingQiValue(json, true);
					} else if (token.equals(TOKEN_CUSTOMERLIST)) {
						// Only the first customer is checked, and it can only disable the payment
						// buttons.
						if (!result.isNull("Results")) {
							JSONArray arrs = result
									.getJSONArray("Results");
							if (arrs.length() > 0) {
								setFuKuanXingShi(arrs.getJSONObject(0));
							}
						}

					}
				} else {
					wu.showMsg_By_String(wu.decode2String(result
							.getString("Message")));
				}
			} else {
                wu.showMsg_By_String(getResources().getString(R.string.jiekouwenti));
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 下拉选择回调函数
	@Override
	public void callback(View view, Object data) {
		try {
			// A warehouse choice sets the int ID as the tag and fills city and address; for any
			// other target the chosen item's text is written into the view.
			if (view == tv_Ware) {
				JSONObject json = (JSONObject) data;
				view.setTag(json.getInt("ID"));
				((TextView) view).setText(wu.decode2String(json.getString("City")));
				tv_jiaogedizhi.setText(wu.decode2String(json
						.getString("Address")));
			} else {
				((TextView) view).setText(data + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement FragmentCallBack because onResume calls it; otherwise
		// the cast fails and is rethrown with the activity's description.
		super.onAttach(activity);
		try {
			fcallback = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement " + "OnGridViewSelectedListener");
		}

	}
	
	
	
}
