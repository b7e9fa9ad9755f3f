/*
 * Moves data between one product row view and maps or JSON: setViewValue and setViewHint push a
 * map into the row's widgets, and getSingleViewValue reads them back into a new map. getViewValue
 * and Views2JsonArrs run that read over many rows, the latter also turning each map into JSON
 * either coded through wu or plainly through CommonUtils. enCodeBase64 and deCodeBase64 pass every
 * key through wu except those in the shared static filters list. Each method that touches a view
 * calls init first, which rebuilds the holder field from that view, so holder only ever describes
 * the most recent view. filterNull checks the row's required fields in a fixed order and returns
 * the first problem as a message.
 */
package com.dorsara.www.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.tools.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinCaiGouCreator extends Creator{
    /**
     * Replaced by every init call; methods read it only right after their own init.
     */
    private HolderView holder;
    /**
     * Overwritten by each getSingleViewValue call, but each call creates a new map, so maps
     * already returned are not changed.
     */
    private  Map<String, Object> map;
    private List<Map<String, Object>> list = null;
    /**
     * Static, so it is shared by all instances; listed keys skip the wu coding in both directions.
     */
    private static  ArrayList<String> filters = new ArrayList<String>();
    private CommonUtils cu;
    public  XinCaiGouCreator(Context ctx) {
        super(ctx);
        // 这些字段不做base64编解码
        if(filters.isEmpty()){
            filters.add("id");
            filters.add("Price");
            filters.add("ShuLiang");
        }
        map = null;
        cu = CommonUtils.newInstance();
    }


    //获取跟view对应的值
    @Override
    public List<Map<String, Object>> getViewValue(List<View> views) {
        // One map per view, in view order; an empty views list gives an empty list.
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < views.size(); i++) {
            list.add(getSingleViewValue(views.get(i)));
        }
        Log.e("ViewCreator","当前保存的list值是:"+list.toString());
        return list;
    }

    @Override
    public  void  setViewHint(View view, Map<String, Object> map){
        init(view);
        // 把map中的值作为提示set进view上
        holder.tv_Name.setText(map.get("pinming") ==null ?
                ""+map.get("Name"): ""+map.get("pinming"));

        // Dim, MPa and XinCengWeight are set as hints, not text, so the fields look empty and read
        // back as "". For example, a map with only Dim "20" shows hint "20", and a map with
        // neither key shows hint "null".
        holder.tv_Dim.setHint(map.get("dim") ==null ?
                ""+ map.get("Dim") :""+map.get("dim") );

        holder.tv_MPa.setHint(map.get("mpa") ==null ?
                ""+map.get("MPa"):""+ map.get("mpa"));

        holder.tv_XinCengWeight.setHint("" +map.get("XinCengWeight") );

        // A missing ShuLiang or Price shows "0" as real text, not a hint.
        holder.tv_ShuLiang.setText(map.get("ShuLiang") ==null?
                "0":""+map.get("ShuLiang") );

        holder.tv_Price.setText(map.get("Price") ==null ?
                "0":""+map.get("Price") );

        holder.tv_BaoZhuangFangShi.setText(map.get("BaoZhuangFangShi")== null ?
                "": ""+map.get("BaoZhuangFangShi"));
    }
    /**
     * Same key choices and defaults as setViewHint, but every value is set as real text.
     */
    @Override
    public  void  setViewValue(View view, Map<String, Object> map){
        init(view);
        // 把map中的值set进view上
        holder.tv_Name.setText(map.get("pinming") ==null ?
                ""+map.get("Name"):""+ map.get("pinming"));

        holder.tv_Dim.setText(map.get("dim") ==null ?
                ""+ map.get("Dim"):""+ map.get("dim") );

        holder.tv_MPa.setText(map.get("mpa") ==null ?
                ""+map.get("MPa"):""+ map.get("mpa"));

        holder.tv_XinCengWeight.setText("" +map.get("XinCengWeight") );

        holder.tv_ShuLiang.setText(map.get("ShuLiang") ==null?
                "0":""+map.get("ShuLiang") );

        holder.tv_Price.setText(map.get("Price") ==null ?
                "0":""+map.get("Price") );

        // A missing key shows "". Both packaging fields get the same value.
        holder.tv_BaoZhuangFangShi.setText(map.get("BaoZhuangFangShi")== null ?
                "": ""+map.get("BaoZhuangFangShi"));
        // The second packaging field copies the first, so either one holds the value when
        // getSingleViewValue reads it back.
        holder.tv_BaoZhuangFangShi2.setText(holder.tv_BaoZhuangFangShi.getText());
    }

    //获取主view的一些值
    @Override
    public Map<String, Object> getSingleViewValue(View view){
        init(view);
        // 获取界面数据set进一个map里面
        map = new HashMap<String, Object>();

        // Name, ShuLiang, Price and the packaging value are stored as the CharSequence from
        // getText, while Dim, MPa and XinCengWeight are stored as Strings; enCodeBase64 turns each
        // into text with ""+value.
        map.put("Name", holder.tv_Name.getText());
        map.put("Dim", holder.tv_Dim.getText().toString());
        map.put("MPa", holder.tv_MPa.getText().toString());
        map.put("XinCengWeight",holder.tv_XinCengWeight.getText().toString());

        map.put("ShuLiang",holder.tv_ShuLiang.getText());
        map.put("Price", holder.tv_Price.getText());

        Log.e("baozhuangfanghsi",holder.tv_BaoZhuangFangShi.getText()+"==ss");
        Log.e("baozhuangfanghsi",holder.tv_BaoZhuangFangShi2.getText()+"==2ss");

        // Uses the second packaging field only when the first is blank after trimming. For
        // example, first "  " and second "box" gives "box".
        if(holder.tv_BaoZhuangFangShi.getText().toString().trim().length()==0){
            map.put("BaoZhuangFangShi", holder.tv_BaoZhuangFangShi2.getText());
        }else {
            map.put("BaoZhuangFangShi", holder.tv_BaoZhuangFangShi.getText());
        }

        return map;
    }
    //解码
    @Override
    public  Map<String, Object> deCodeBase64(JSONObject json) throws JSONException, UnsupportedEncodingException{
        Iterator<String> it = json.keys();
        Map<String, Object> map = new HashMap<String , Object> ();
        while(it.hasNext()){
            String key = it.next();
            // Keys in filters are copied as raw strings; every other value is decoded through
            // wu.decode2String.
            if(!filters.contains(key)){
                map.put(key,wu.decode2String(json.getString(key)));
            }else {
                map.put(key, json.getString(key));
            }
        }
        return map;
    }
    //编码成base64
    @Override
    public  JSONObject enCodeBase64(Map<String, Object> map) throws JSONException, UnsupportedEncodingException{
        JSONObject json = new JSONObject();
        for(Map.Entry<String, Object> kv : map.entrySet()){
            // Non-filtered values become text through ""+value, so null becomes "null" before
            // coding; filtered ShuLiang and Price keep their original objects.
            if(!filters.contains(kv.getKey())){
                json.put(kv.getKey(), wu.encodeString2Base(""+kv.getValue()));
            }else {
                json.put(kv.getKey(), kv.getValue());
            }
        }
        return json;
    }
    //view数组转化为json数组
    @Override
    public JSONArray Views2JsonArrs(List<View> views , Boolean isBase) throws UnsupportedEncodingException, JSONException{
        JSONArray arrs = new JSONArray();
        Iterator<View> it =views.iterator();
        JSONObject json;
        while(it.hasNext()){
            View view = it.next();
            // isBase is a Boolean unboxed here, so passing null throws NullPointerException.
            if(isBase){
                json  = enCodeBase64( getSingleViewValue(view));
            }else {
                json = cu.map2Json(getSingleViewValue(view));
                Log.e("获取的map",json.toString());
            }
            arrs.put(json);
        }
        Log.e("XinCaiGouCreator",arrs.toString());
        return arrs;
    }
    @Override
    public String filterNull(ViewGroup view){
        init(view);
        // "-1" means every check passed; any other return value is a user-facing message.
        String message = "-1";
        // Checks stop at the first failing field, and only that field gets focus. Price is never
        // checked.
        if(holder.tv_Name.getText().toString().trim().length() == 0){
            cu.getFocus(holder.tv_Name);
            message = cxt.getResources().getString(R.string.changpingmingcheng);
        }else if(holder.tv_Dim.getText().toString().trim().length() == 0){
            message = cxt.getResources().getString(R.string.gongchenzhijing3);
            cu.getFocus(holder.tv_Dim);
        }
        else if(holder.tv_MPa.getText().toString().trim().length() == 0){
            message = cxt.getResources().getString(R.string.qiangdujibie3);
            cu.getFocus(holder.tv_MPa);
        }
        else if(holder.tv_XinCengWeight.getText().toString().trim().length() == 0){
            message = cxt.getResources().getString(R.string.xincengzhongliang3);
            cu.getFocus(holder.tv_XinCengWeight);
        }
        else if(holder.tv_ShuLiang.getText().toString().trim().length() == 0
                || Double.valueOf(holder.tv_ShuLiang.getText().toString().trim())==0){
            message = cxt.getResources().getString(R.string.shuliang2);
            cu.getFocus(holder.tv_ShuLiang);
        }
        else if(holder.tv_BaoZhuangFangShi.getText().toString().trim().length()==0
                &&holder.tv_BaoZhuangFangShi2.getText().toString().trim().length()==0){
            message = cxt.getResources().getString(R.string.baozhuanfangshi2);
            if(holder.tv_BaoZhuangFangShi2.getVisibility()==View.VISIBLE){
                cu.getFocus(holder.tv_BaoZhuangFangShi2);
            }
        }
        if(!message.equals("-1")){
            // Puts the field's name into the nulltips format string.
            message = cxt.getResources().getString(R.string.nulltips,message);
        }
        return message;
    }
    /**获取view中的控件
     */
    private void init(View view){
        // A new holder is built on every call. An id missing from the view yields null and fails
        // later, when the method that called init uses that field. Price is cast to EditText, the
        // rest to TextView.
        holder = new HolderView();
        holder.tv_Name = (TextView) view.findViewById(R.id.Name);
        holder.tv_Dim = (TextView) view.findViewById(R.id.Dim);
        holder.tv_MPa = (TextView) view.findViewById(R.id.MPa);
        holder.tv_XinCengWeight = (TextView) view.findViewById(R.id.XinCengWeight);
        holder.tv_ShuLiang = (TextView) view.findViewById(R.id.ShuLiang);
        holder.tv_Price = (EditText) view.findViewById(R.id.Price);
        holder.tv_BaoZhuangFangShi = (TextView) view.findViewById(R.id.BaoZhuangFangShi);
        holder.tv_BaoZhuangFangShi2 = (TextView) view.findViewById(R.id.BaoZhuangFangShi2);
    }
}
