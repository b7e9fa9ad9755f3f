/*
 * Static lookup tables built once when the class loads. map turns a flat code, name sequence into
 * an insertion-ordered map, inverse flips it to name to code, and names lists the names in order
 * while leaving out the given codes. Because every table is a LinkedHashMap, choice lists and
 * radio buttons appear in the order written here.
 */
package com.dorsara.www.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 代码与名称的对照表。map 为 代码 -> 名称，map2 为 名称 -> 代码，list 为供选择的名称。
 */
public class Constant {

	/** 国家/地区：0 中国大陆、1 香港、2 澳门、3 台湾、4 海外 */
	public static final Map<String, String> area_map = map("0", "中国大陆", "1", "香港", "2", "澳门",
			"3", "台湾", "4", "海外");

	/**
	 * 省份：1 为大陆的默认省份，6 香港、7 澳门、8 台湾（选地区时直接定下），其余为大陆省份。
	 */
	public static final Map<String, String> province_map = map("1", "北京", "2", "天津", "3", "上海",
			"4", "重庆", "5", "河北", "6", "香港", "7", "澳门", "8", "台湾", "9", "山西", "10", "内蒙古",
			"11", "辽宁", "12", "吉林", "13", "黑龙江", "14", "江苏", "15", "浙江", "16", "安徽",
			"17", "福建", "18", "江西", "19", "山东", "20", "河南", "21", "湖北", "22", "湖南",
			"23", "广东", "24", "广西", "25", "海南", "26", "四川", "27", "贵州", "28", "云南",
			"29", "西藏", "30", "陕西", "31", "甘肃", "32", "青海", "33", "宁夏", "34", "新疆");
	/**
	 * Declared after province_map because static fields initialise in order; placed above it, this
	 * would pass null to inverse. The list below drops codes 6, 7 and 8, leaving 31 names from 北京
	 * to 新疆.
	 */
	public static final Map<String, String> province_map2 = inverse(province_map);
	/** 大陆省份选择框里的名称（港澳台由地区决定，不在其中） */
	public static final List<String> province_list = names(province_map, "6", "7", "8");

	/** 企业类型 */
	public static final Map<String, String> qiyeleixing_map = map("1", "生产企业", "2", "贸易商",
			"3", "终端用户", "4", "加工企业", "5", "物流仓储", "6", "其他");
	public static final Map<String, String> qiyeleixing_map2 = inverse(qiyeleixing_map);
	/**
	 * No codes are left out, so all six type names are offered.
	 */
	public static final List<String> qiyeleixing_list = names(qiyeleixing_map);

	/** 交货方式 */
	public static final Map<String, String> tihuofangshi_map = map("1", "卖方仓库自提", "2", "送货到买方");
	/** 付款形式（User.FKXS_*） */
	public static final Map<String, String> FuKuanXingShi_map = map(User.FKXS_XKHH, "先款后货",
			User.FKXS_XHHK, "先货后款");
	/** 付款方式：承兑时才填承兑期限 */
	public static final Map<String, String> FuKuanFangShi_map = map("2", "汇现", "4", "承兑");
	/** 争议解决方式：仲裁时要填仲裁城市 */
	public static final Map<String, String> ZhengYiJieJueFangShi_map = map("1", "仲裁", "2", "法院诉讼");

	/**
	 * No instances; only the static tables are used.
	 */
	private Constant() {
	}

	/** 代码, 名称, 代码, 名称… 依次成表 */
	private static Map<String, String> map(String... codeNames) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs are read two at a time; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last code.
		for (int i = 0; i < codeNames.length; i += 2) {
			map.put(codeNames[i], codeNames[i + 1]);
		}
		return map;
	}

	/** 名称 -> 代码 */
	private static Map<String, String> inverse(Map<String, String> map) {
		Map<String, String> inverse = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A repeated name would keep only its last code; the names in these tables are all
			// distinct.
			inverse.put(entry.getValue(), entry.getKey());
		}
		return inverse;
	}

	/** 除代码 except 外的名称，按表的顺序 */
	private static List<String> names(Map<String, String> map, String... except) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// With no except codes, every name is kept.
			if (!Arrays.asList(except).contains(entry.getKey())) {
				names.add(entry.getValue());
			}
		}
		return names;
	}
}
