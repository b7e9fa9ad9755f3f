package com.dorsara.www.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 代码与名称的对照表。map 为 代码 -> 名称，map2 为 名称 -> 代码，list 为供选择的名称。
 */
public class Constant {

	/** 国家/地区：0 中国大陆、1 香港、2 澳门、3 台湾、4 海外 */
	public static final Map<String, String> area_map;

	/**
	 * 省份：1 为大陆的默认省份，6 香港、7 澳门、8 台湾（选地区时直接定下），其余为大陆省份。
	 */
	public static final Map<String, String> province_map;
	public static final Map<String, String> province_map2;
	/** 大陆省份选择框里的名称（港澳台由地区决定，不在其中） */
	public static final List<String> province_list;

	/** 企业类型 */
	public static final Map<String, String> qiyeleixing_map;
	public static final Map<String, String> qiyeleixing_map2;
	public static final List<String> qiyeleixing_list;

	/** 交货方式 */
	public static final Map<String, String> tihuofangshi_map;
	/** 付款形式（User.FKXS_*） */
	public static final Map<String, String> FuKuanXingShi_map;
	/** 付款方式：承兑时才填承兑期限 */
	public static final Map<String, String> FuKuanFangShi_map;
	/** 争议解决方式：仲裁时要填仲裁城市 */
	public static final Map<String, String> ZhengYiJieJueFangShi_map;

	static {
		Map<String, String> area = new LinkedHashMap<String, String>();
		area.put("0", "中国大陆");
		area.put("1", "香港");
		area.put("2", "澳门");
		area.put("3", "台湾");
		area.put("4", "海外");
		area_map = area;
	}

	static {
		Map<String, String> province = new LinkedHashMap<String, String>();
		province.put("1", "北京");
		province.put("2", "天津");
		province.put("3", "上海");
		province.put("4", "重庆");
		province.put("5", "河北");
		province.put("6", "香港");
		province.put("7", "澳门");
		province.put("8", "台湾");
		province.put("9", "山西");
		province.put("10", "内蒙古");
		province.put("11", "辽宁");
		province.put("12", "吉林");
		province.put("13", "黑龙江");
		province.put("14", "江苏");
		province.put("15", "浙江");
		province.put("16", "安徽");
		province.put("17", "福建");
		province.put("18", "江西");
		province.put("19", "山东");
		province.put("20", "河南");
		province.put("21", "湖北");
		province.put("22", "湖南");
		province.put("23", "广东");
		province.put("24", "广西");
		province.put("25", "海南");
		province.put("26", "四川");
		province.put("27", "贵州");
		province.put("28", "云南");
		province.put("29", "西藏");
		province.put("30", "陕西");
		province.put("31", "甘肃");
		province.put("32", "青海");
		province.put("33", "宁夏");
		province.put("34", "新疆");
		province_map = province;

		Map<String, String> province2 = new LinkedHashMap<String, String>();
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> entry : province.entrySet()) {
			province2.put(entry.getValue(), entry.getKey());
			String code = entry.getKey();
			if (!code.equals("6") && !code.equals("7") && !code.equals("8")) {
				names.add(entry.getValue());
			}
		}
		province_map2 = province2;
		province_list = names;
	}

	static {
		Map<String, String> qiye = new LinkedHashMap<String, String>();
		qiye.put("1", "生产企业");
		qiye.put("2", "贸易商");
		qiye.put("3", "终端用户");
		qiye.put("4", "加工企业");
		qiye.put("5", "物流仓储");
		qiye.put("6", "其他");
		qiyeleixing_map = qiye;

		Map<String, String> qiye2 = new LinkedHashMap<String, String>();
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> entry : qiye.entrySet()) {
			qiye2.put(entry.getValue(), entry.getKey());
			names.add(entry.getValue());
		}
		qiyeleixing_map2 = qiye2;
		qiyeleixing_list = names;
	}

	static {
		Map<String, String> tihuo = new LinkedHashMap<String, String>();
		tihuo.put("1", "卖方仓库自提");
		tihuo.put("2", "送货到买方");
		tihuofangshi_map = tihuo;

		Map<String, String> xingshi = new LinkedHashMap<String, String>();
		xingshi.put(User.FKXS_XKHH, "先款后货");
		xingshi.put(User.FKXS_XHHK, "先货后款");
		FuKuanXingShi_map = xingshi;

		Map<String, String> fangshi = new LinkedHashMap<String, String>();
		fangshi.put("2", "汇现");
		fangshi.put("4", "承兑");
		FuKuanFangShi_map = fangshi;

		Map<String, String> zhengyi = new LinkedHashMap<String, String>();
		zhengyi.put("1", "仲裁");
		zhengyi.put("2", "法院诉讼");
		ZhengYiJieJueFangShi_map = zhengyi;
	}

	private Constant() {
	}
}
