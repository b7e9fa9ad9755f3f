/*
 * Stand-in for the company's trading server, written for this project: the zone's orders. An
 * unconfirmed order (DDStatus 1000) holds the terms each side last confirmed and waits on the other
 * side; once a side confirms terms equal to the other side's, the order runs through the steps the
 * app's order screens drive (1001 ... 1052) and ends finished (1060). Contract and delivery note
 * pages are made from the order.
 */
package com.dorsara.stubserver;

import static com.dorsara.stubserver.Store.b64;
import static com.dorsara.stubserver.Store.esc;
import static com.dorsara.stubserver.Store.money;
import static com.dorsara.stubserver.Store.num;
import static com.dorsara.stubserver.Store.obj;
import static com.dorsara.stubserver.Store.ok;
import static com.dorsara.stubserver.Store.plain;
import static com.dorsara.stubserver.Store.s;
import static com.dorsara.stubserver.Store.today;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorsara.stubserver.Store.Fail;

final class Orders {
	static final String NEGOTIATING = "1000", FINISHED = "1060";
	/** Step: acting side (0 buyer, 1 seller), what is awaited, what was done, password (P pay, T trade). */
	private static final Map<String, String[]> STEPS = Map.ofEntries(
			Map.entry("1001", new String[] { "0", "等待买家支付预付款", "买家已支付预付款", "P" }),
			Map.entry("1002", new String[] { "1", "等待卖家确认收到预付款", "卖家已确认收到预付款", "P" }),
			Map.entry("1011", new String[] { "1", "等待卖家排产", "卖家已排产", "T" }),
			Map.entry("1012", new String[] { "1", "等待卖家入库", "卖家已入库", "T" }),
			Map.entry("1013", new String[] { "0", "等待买家提货", "买家已提货", "T" }),
			Map.entry("1021", new String[] { "1", "等待卖家发货", "卖家已发货", "T" }),
			Map.entry("1022", new String[] { "0", "等待买家收货", "买家已收货", "T" }),
			Map.entry("1031", new String[] { "1", "等待卖家结算", "卖家已结算", "T" }),
			Map.entry("1032", new String[] { "0", "等待买家确认结算", "买家已确认结算", "T" }),
			Map.entry("1041", new String[] { "0", "等待买家申请退款", "买家已申请退款", "P" }),
			Map.entry("1042", new String[] { "1", "等待卖家退款", "卖家已退款", "P" }),
			Map.entry("1043", new String[] { "0", "等待买家支付尾款", "买家已支付尾款", "P" }),
			Map.entry("1044", new String[] { "1", "等待卖家确认收到尾款", "卖家已确认收到尾款", "P" }),
			Map.entry("1051", new String[] { "1", "等待卖家开具发票", "卖家已开具发票", "T" }),
			Map.entry("1052", new String[] { "0", "等待买家确认收到发票", "买家已确认收到发票", "T" }));
	/** The dates each step records from SetInfo. */
	private static final Map<String, String[]> STEP_DATES = Map.of("1001", new String[] { "PayOutYuFuKuanDate" },
			"1002", new String[] { "PayInYuFuKuanDate" }, "1011", new String[] { "PaiChanDate" }, "1012",
			new String[] { "RuKuDate" }, "1013", new String[] { "TiHuoDate" }, "1021",
			new String[] { "FaHuoDate", "YuJiPeiSongDate" }, "1022", new String[] { "ShouHuoDate" });
	private static final Map<String, String> MONEY_LABEL = Map.of("1001", "预付款:", "1002", "预付款:", "1031",
			"结算金额:", "1032", "结算金额:", "1041", "退款金额:", "1042", "退款金额:", "1043", "尾款:", "1044", "尾款:");
	private static final String[][] RECORD_LABELS = { { "PayOutYuFuKuanDate", "付款日期:" },
			{ "PayInYuFuKuanDate", "收款日期:" }, { "PaiChanDate", "排产日期:" }, { "RuKuDate", "入库日期:" },
			{ "TiHuoDate", "提货日期:" }, { "FaHuoDate", "发货日期:" }, { "YuJiPeiSongDate", "预计配送日期:" },
			{ "ShouHuoDate", "收货日期:" }, { "Money", "" }, { "KaiPiaoMoney", "开票金额:" }, { "KaiFaPiao", "发票号:" } };
	private static final String[] TERM_KEYS = { "FuKuanFangShi", "YuFuKuanPercent", "JiaoHuoFangShi", "JiaoHuoDate",
			"WareId", "JiaoGeCity", "JiaoHuoAddress", "FuKuanXingShi", "ChengDuiDay", "SignDate", "SignAddress",
			"QualityStandard", "XiangGuanZhengShu", "ZhengYiJieJueFangShi", "ZhongCaiCity", "FuJiaTiaoKuan" };
	/** The terms the detail screen marks when the two sides' versions differ (key + "IsSame"). */
	private static final String[] SAME_KEYS = { "FuKuanFangShi", "YuFuKuanPercent", "JiaoHuoFangShi",
			"JiaoHuoAddress", "JiaoHuoDate", "FuKuanXingShi", "ChengDuiDay", "SignDate", "SignAddress",
			"QualityStandard", "XiangGuanZhengShu", "ZhengYiJieJueFangShi", "ZhongCaiCity", "FuJiaTiaoKuan" };
	/** Terms the detail screen decodes (the rest travel plain; XiangGuanZhengShu is read raw there). */
	private static final String[] TEXT_KEYS = { "ZhongCaiCity", "JiaoHuoAddress", "JiaoGeCity", "SignAddress",
			"QualityStandard", "FuJiaTiaoKuan" };

	private final Store st;

	Orders(Store st) {
		this.st = st;
	}

	/** Completes a seed order: terms over the defaults, seller's changes over the buyer's, rows. */
	void load(JSONObject o) throws JSONException {
		JSONObject buyer = Store.merge(st.termDefaults, o.getJSONObject("buyerTerms"));
		o.put("buyerTerms", buyer);
		if (o.has("sellerTerms")) {
			o.put("sellerTerms", Store.merge(buyer, o.getJSONObject("sellerTerms")));
		}
		if (!o.has("history")) {
			o.put("history", new JSONArray());
		}
		if (!s(o, "DDStatus").equals(NEGOTIATING)) {
			JSONObject agreed = current(o);
			JSONArray changes = o.has("rows") ? o.getJSONArray("rows") : new JSONArray();
			o.put("rows", Store.merge(obj("r", agreed.getJSONArray("Resources")), obj("r", changes)).getJSONArray("r"));
			if (!o.has("YuFuKuan")) {
				o.put("YuFuKuan", advance(agreed));
			}
		}
	}

	int maxRowId(JSONObject o) throws JSONException {
		int max = 0;
		JSONArray rows = o.getJSONObject("buyerTerms").getJSONArray("Resources");
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).optInt("sdid", 0));
		}
		return max;
	}

	// ---- actions

	/** HshjPublishProductAndCreateOrder: the buyer's form is the buyer's confirmation. */
	JSONObject create(JSONObject info) throws JSONException {
		JSONObject me = st.me;
		if (st.isOwner(me) || st.customer(s(me, "mid")) == null) {
			throw new Fail("只有专区会员才能下单");
		}
		JSONObject t = new JSONObject();
		for (String k : TERM_KEYS) {
			t.put(k, info.optString(k, ""));
		}
		JSONArray rows = new JSONArray(), src = info.getJSONArray("Resources");
		for (int i = 0; i < src.length(); i++) {
			JSONObject r = src.getJSONObject(i);
			rows.put(obj("sdid", st.newId(), "pinming", s(r, "Name").trim(), "dim", s(r, "Dim").trim(), "mpa",
					s(r, "MPa").trim(), "XinCengWeight", s(r, "XinCengWeight").trim(), "BaoZhuangFangShi",
					s(r, "BaoZhuangFangShi").trim(), "ShuLiang", plain(num(s(r, "ShuLiang"), "数量")), "Price",
					plain(num(r.optString("Price", "0"), "价格"))));
		}
		t.put("Resources", rows);
		checked(t);
		String id = st.newId();
		st.orderList.add(obj("id", id, "OrderNo", "DF" + today().replace("-", "") + id, "Date", today(), "buyerMid",
				s(me, "mid"), "buyerUid", s(me, "uid"), "DDStatus", NEGOTIATING, "lastBy", "0", "buyerTerms", t,
				"history", new JSONArray()));
		return ok("订单已生成，等待卖家确认");
	}

	/** ZoneAppGetOrderList: Type 1 unconfirmed, 2 in progress, 3 finished. */
	JSONObject list() throws JSONException {
		String type = st.arg("Type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : st.orderList) {
			if ((st.isOwner(st.me) || s(o, "buyerMid").equals(s(st.me, "mid"))) && category(o).equals(type)) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
		return ok("成功").put("Results", st.page(rows, o -> obj("id", s(o, "id"), "OrderNo", s(o, "OrderNo"),
				"CompanyName", b64(counterpart(o)), "Date", s(o, "Date"), "TotalMoney", money(total(o)))));
	}

	/** ZoneAppGetOrderDetail: the current terms, what differs from the other version, whose turn. */
	JSONObject detail() throws JSONException {
		JSONObject o = order(st.arg("ddid"));
		String side = side(o);
		JSONObject cur = current(o), other = otherVersion(o);
		JSONObject r = obj("canUpdate", negotiating(o) && side.equals(turn(o)) ? 1 : 0);
		for (String k : SAME_KEYS) {
			r.put(k + "IsSame", other == null || same(cur, other, k) ? 1 : 0);
		}
		JSONArray res = new JSONArray(), rows = cur.getJSONArray("Resources");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject otherRow = other == null ? null : row(other.getJSONArray("Resources"), s(row, "sdid"));
			res.put(obj("sdid", s(row, "sdid"), "pinming", b64(s(row, "pinming")), "dim", b64(s(row, "dim")), "mpa",
					b64(s(row, "mpa")), "XinCengWeight", b64(s(row, "XinCengWeight")), "BaoZhuangFangShi",
					b64(s(row, "BaoZhuangFangShi")), "ShuLiang", s(row, "ShuLiang"), "Price1", s(row, "Price"),
					"Price2", otherRow == null ? s(row, "Price") : s(otherRow, "Price")));
		}
		r.put("Resources", res);
		for (String k : TERM_KEYS) {
			r.put(k, List.of(TEXT_KEYS).contains(k) ? b64(s(cur, k)) : s(cur, k));
		}
		r.put("id", s(o, "id")).put("OrderNo", s(o, "OrderNo")).put("Date", s(o, "Date"))
				.put("DDStatus", s(o, "DDStatus")).put("CompanyName", b64(counterpart(o)))
				.put("ManageInfo", manageInfo(o)).put("Buyer", obj("mid", s(o, "buyerMid")));
		return ok("成功").put("Results", r);
	}

	/** ZoneAppConfirmOrder: the caller's version of the terms; equal to the other side's ends talks. */
	JSONObject confirm() throws JSONException {
		JSONObject dd = new JSONObject(st.arg("DDInfo"));
		JSONObject o = order(dd.optString("id"));
		String side = side(o);
		if (!negotiating(o)) {
			throw new Fail("订单已生效，不能再修改条款");
		}
		if (!side.equals(turn(o))) {
			throw new Fail("请等待对方确认订单");
		}
		st.checkTrade(st.arg("TradePasswd"));
		JSONObject t = new JSONObject(current(o).toString());
		for (String k : TERM_KEYS) {
			if (dd.has(k) && !k.equals("WareId") && !k.equals("JiaoGeCity") && !k.equals("JiaoHuoAddress")) {
				t.put(k, dd.getString(k));
			}
		}
		String wareId = dd.optString("WareId", "-1");
		if (!wareId.isEmpty() && !wareId.equals("-1")) {
			JSONObject w = Store.find(st.wares, "ID", wareId);
			String owner = s(t, "JiaoHuoFangShi").equals("1") ? st.zoneMid : s(o, "buyerMid");
			if (w == null || !s(w, "mid").equals(owner)) {
				throw new Fail("交割地不存在");
			}
			t.put("WareId", wareId).put("JiaoGeCity", s(w, "City")).put("JiaoHuoAddress", s(w, "Address"));
		}
		JSONArray in = dd.optJSONArray("Resources");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject src = in.getJSONObject(i);
			JSONObject row = row(t.getJSONArray("Resources"), s(src, "sdid"));
			if (row == null) {
				throw new Fail("订单明细不存在");
			}
			BigDecimal qty = num(s(src, "ShuLiang"), "数量");
			if (qty.signum() == 0) {
				throw new Fail("数量必须大于0");
			}
			row.put("ShuLiang", plain(qty)).put("Price", plain(num(s(src, "Price"), "价格")));
			if (!s(src, "BaoZhuangFangShi").trim().isEmpty()) {
				row.put("BaoZhuangFangShi", s(src, "BaoZhuangFangShi").trim());
			}
		}
		checked(t);
		JSONObject other = o.optJSONObject(side.equals("0") ? "sellerTerms" : "buyerTerms");
		o.put(side.equals("0") ? "buyerTerms" : "sellerTerms", t).put("lastBy", side);
		if (other == null || !sameAll(t, other)) {
			return ok("订单已确认，等待对方确认");
		}
		o.put("rows", new JSONArray(t.getJSONArray("Resources").toString())).put("YuFuKuan", advance(t));
		o.getJSONArray("history").put(obj("step", NEGOTIATING, "Date", today()));
		o.put("DDStatus", next(o, NEGOTIATING));
		return ok("双方已确认，订单生效");
	}

	/** ZoneAppNotCompleteOrderDetail: the steps done, the step to do, rows and money. */
	JSONObject progressDetail() throws JSONException {
		JSONObject o = order(st.arg("DDId"));
		String side = side(o), status = s(o, "DDStatus");
		if (negotiating(o)) {
			throw new Fail("订单尚未确认");
		}
		JSONArray res = new JSONArray(), rows = o.getJSONArray("rows");
		BigDecimal qty = BigDecimal.ZERO;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			qty = qty.add(num(s(row, "ShuLiang"), "数量"));
			res.put(obj("DetailId", s(row, "sdid"), "pinming", b64(s(row, "pinming")), "dim", b64(s(row, "dim")), "mpa",
					b64(s(row, "mpa")), "XinCengWeight", b64(s(row, "XinCengWeight")), "ShuLiang", s(row, "ShuLiang"),
					"Price", s(row, "Price")));
		}
		JSONObject nextStatus = obj("value", money(total(o)), "value2", "");
		if (status.equals("1052")) {
			JSONObject invoice = lastRecord(o, "1051");
			nextStatus = obj("value", s(invoice, "KaiPiaoMoney"), "value2", s(invoice, "KaiFaPiao"));
		}
		return ok("成功").put("Results", obj("id", s(o, "id"), "IsSeller", Integer.parseInt(side), "DDStatus", status,
				"OrderNo", s(o, "OrderNo"), "Date", s(o, "Date"), "CompanyName", b64(counterpart(o)),
				"ExecuteStatusList", statusList(o), "YuFuKuan", money(advancePaid(o)), "WeiKuan", money(balance(o)),
				"TotalMoney", money(total(o)), "TotalShuLiang", plain(qty), "NextExecuteStatus", nextStatus,
				"ManageInfo", manageInfo(o), "Buyer", obj("mid", s(o, "buyerMid")), "Resources", res));
	}

	/** ZoneAppConfirmNotCompleteOrder: Operator 1 does the current step, 2 sends it back. */
	JSONObject confirmStep() throws JSONException {
		JSONObject o = order(st.arg("DDId"));
		String side = side(o), status = s(o, "DDStatus");
		String[] step = STEPS.get(status);
		if (step == null) {
			throw new Fail("订单不在执行中");
		}
		if (!status.equals(st.arg("DDStatus"))) {
			throw new Fail("订单状态已变化，请刷新后再操作");
		}
		if (!step[0].equals(side)) {
			throw new Fail("此步骤应由" + who(step[0]) + "操作");
		}
		if (step[3].equals("P")) {
			st.checkPay(st.arg("Passwd"));
		} else {
			st.checkTrade(st.arg("Passwd"));
		}
		JSONArray history = o.getJSONArray("history");
		String op = st.arg("Operator");
		if (op.equals("2")) {
			String back = previous(o, status);
			if (back == null) {
				throw new Fail("此步骤不能退回");
			}
			history.put(obj("step", status, "back", "1", "Date", today()));
			o.put("DDStatus", back);
			return ok("已退回上一步");
		}
		if (!op.equals("1")) {
			throw new Fail("操作类型不正确");
		}
		String info = st.opt("SetInfo", "");
		JSONObject set = info.isEmpty() ? new JSONObject() : new JSONObject(info);
		JSONObject rec = obj("step", status, "Date", today());
		for (String k : STEP_DATES.getOrDefault(status, new String[0])) {
			String v = set.optString(k).trim();
			if (!v.matches("\\d{4}-\\d{2}-\\d{2}")) {
				throw new Fail("请选择正确的日期");
			}
			rec.put(k, v);
		}
		if (status.equals("1012") || status.equals("1021")) {
			applyRows(o, set, "ShuLiang");
		} else if (status.equals("1031")) {
			applyRows(o, set, "Price");
		} else if (status.equals("1051")) {
			BigDecimal amount = num(set.optString("KaiPiaoMoney", "0"), "开票金额");
			String invoiceNo = set.optString("KaiFaPiao").trim();
			if (amount.signum() == 0 || invoiceNo.isEmpty()) {
				throw new Fail("请填写开票金额和发票号");
			}
			rec.put("KaiPiaoMoney", money(amount)).put("KaiFaPiao", invoiceNo);
		}
		if (MONEY_LABEL.containsKey(status)) {
			BigDecimal m = status.startsWith("100") ? advancePaid(o)
					: status.startsWith("103") ? total(o) : balance(o).abs();
			rec.put("Money", money(m));
		}
		history.put(rec);
		String next = next(o, status);
		o.put("DDStatus", next);
		return ok(next.equals(FINISHED) ? "订单已完成" : "操作成功");
	}

	// ---- pages

	String contractHtml(JSONObject o) throws JSONException {
		JSONObject t = current(o);
		StringBuilder b = new StringBuilder();
		if (negotiating(o)) {
			b.append("<p><b>订单协商中，合同尚未生效</b></p>");
		}
		b.append(line("合同编号", s(o, "OrderNo"))).append(line("签订日期", s(t, "SignDate")))
				.append(line("签订地点", s(t, "SignAddress"))).append(line("买方", buyerName(o)))
				.append(line("卖方", s(st.member(st.zoneMid), "ComName")));
		b.append(table(t.getJSONArray("Resources"), "数量(吨)"));
		boolean arbitration = s(t, "ZhengYiJieJueFangShi").equals("1");
		b.append(line("付款方式", s(t, "FuKuanFangShi").equals("1") ? "先款后货" : "先货后款"))
				.append(line("预付款比例", s(t, "YuFuKuanPercent") + "%"))
				.append(line("付款类别", s(t, "FuKuanXingShi").equals("4") ? "承兑，" + s(t, "ChengDuiDay") + "天" : "汇现"))
				.append(line("交货方式", s(t, "JiaoHuoFangShi").equals("1") ? "买方到卖方仓库自提" : "卖方送货到买方"))
				.append(line("交割城市", s(t, "JiaoGeCity"))).append(line("交割地址", s(t, "JiaoHuoAddress")))
				.append(line("交货时间", s(t, "JiaoHuoDate"))).append(line("质量标准", s(t, "QualityStandard")))
				.append(line("相关证书", s(t, "XiangGuanZhengShu")))
				.append(line("争议解决", arbitration ? "仲裁（" + s(t, "ZhongCaiCity") + "）" : "向法院提起诉讼"))
				.append(line("附加条款", s(t, "FuJiaTiaoKuan")));
		return Store.html("购销合同", b.toString());
	}

	String deliveryHtml(JSONObject o) throws JSONException {
		StringBuilder b = new StringBuilder();
		b.append(line("订单编号", s(o, "OrderNo"))).append(line("买方", buyerName(o)))
				.append(line("卖方", s(st.member(st.zoneMid), "ComName")));
		if (negotiating(o)) {
			return Store.html("发提货单", b.append("<p>订单尚未生效。</p>").toString());
		}
		JSONObject t = current(o);
		b.append(line("交货方式", s(t, "JiaoHuoFangShi").equals("1") ? "买方自提" : "卖方送货"))
				.append(line("交割地址", s(t, "JiaoGeCity") + " " + s(t, "JiaoHuoAddress")));
		boolean shipped = false;
		JSONArray h = o.getJSONArray("history");
		for (String[] k : RECORD_LABELS) {
			if (!k[0].matches("RuKuDate|TiHuoDate|FaHuoDate|YuJiPeiSongDate|ShouHuoDate")) {
				continue;
			}
			String date = "";
			for (int i = 0; i < h.length(); i++) {
				if (!h.getJSONObject(i).has("back") && h.getJSONObject(i).has(k[0])) {
					date = h.getJSONObject(i).getString(k[0]);
				}
			}
			if (!date.isEmpty()) {
				b.append(line(k[1].replace(":", ""), date));
				shipped |= k[0].equals("RuKuDate") || k[0].equals("FaHuoDate");
			}
		}
		b.append(shipped ? table(o.getJSONArray("rows"), "实发数量(吨)") : "<p>货物尚未入库或发出。</p>");
		return Store.html("发提货单", b.toString());
	}

	private static String line(String label, String value) {
		return "<p>" + esc(label) + "：" + esc(value) + "</p>";
	}

	private static String table(JSONArray rows, String qtyTitle) throws JSONException {
		StringBuilder b = new StringBuilder("<table><tr><th>品名</th><th>直径(mm)</th><th>强度(MPa)</th><th>锌层重量</th>"
				+ "<th>包装方式</th><th>" + qtyTitle + "</th><th>单价(元/吨)</th><th>金额(元)</th></tr>");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			b.append("<tr>");
			for (String k : new String[] { "pinming", "dim", "mpa", "XinCengWeight", "BaoZhuangFangShi", "ShuLiang",
					"Price" }) {
				b.append("<td>").append(esc(s(r, k))).append("</td>");
			}
			b.append("<td>").append(money(amount(r))).append("</td></tr>");
		}
		return b.append("<tr><td colspan=\"7\">合计</td><td>").append(money(total(rows))).append("</td></tr></table>")
				.toString();
	}

	// ---- order helpers

	private JSONObject order(String id) {
		JSONObject o = Store.find(st.orderList, "id", id);
		if (o == null) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	/** The caller's side of the order: "0" buyer, "1" seller (the zone owner's accounts). */
	private String side(JSONObject o) {
		if (st.isOwner(st.me)) {
			return "1";
		}
		if (s(o, "buyerMid").equals(s(st.me, "mid"))) {
			return "0";
		}
		throw new Fail("无权查看该订单");
	}

	private static boolean negotiating(JSONObject o) {
		return s(o, "DDStatus").equals(NEGOTIATING);
	}

	private static String category(JSONObject o) {
		return negotiating(o) ? "1" : s(o, "DDStatus").equals(FINISHED) ? "3" : "2";
	}

	/** The terms on the table: those the side that confirmed last confirmed. */
	private static JSONObject current(JSONObject o) throws JSONException {
		return s(o, "lastBy").equals("1") && o.has("sellerTerms") ? o.getJSONObject("sellerTerms")
				: o.getJSONObject("buyerTerms");
	}

	/** The other side's last version, null while the seller has confirmed nothing. */
	private static JSONObject otherVersion(JSONObject o) {
		return s(o, "lastBy").equals("1") ? o.optJSONObject("buyerTerms") : o.optJSONObject("sellerTerms");
	}

	private static String turn(JSONObject o) {
		return s(o, "lastBy").equals("1") ? "0" : "1";
	}

	private static String who(String side) {
		return side.equals("0") ? "买家" : "卖家";
	}

	private String counterpart(JSONObject o) {
		return st.isOwner(st.me) ? buyerName(o) : s(st.member(st.zoneMid), "ComName");
	}

	private String buyerName(JSONObject o) {
		return s(st.member(s(o, "buyerMid")), "ComName");
	}

	/** The zone's person for this buyer: its trade representative, else the zone's main account. */
	private JSONObject manageInfo(JSONObject o) throws JSONException {
		JSONObject mgr = Store.find(st.users, "uid", s(st.customer(s(o, "buyerMid")), "managerid"));
		if (mgr == null) {
			mgr = st.mainAccount(st.zoneMid);
		}
		return obj("ARealName", b64(s(mgr, "TrueName")), "Mobile", s(mgr, "MobileNumber"), "mid", st.zoneMid);
	}

	private static boolean same(JSONObject a, JSONObject b, String key) {
		if (key.equals("JiaoHuoAddress")) {
			return s(a, "JiaoGeCity").equals(s(b, "JiaoGeCity")) && s(a, key).equals(s(b, key));
		}
		return s(a, key).equals(s(b, key));
	}

	private static boolean sameAll(JSONObject a, JSONObject b) throws JSONException {
		for (String k : SAME_KEYS) {
			if (!same(a, b, k)) {
				return false;
			}
		}
		JSONArray ra = a.getJSONArray("Resources"), rb = b.getJSONArray("Resources");
		if (ra.length() != rb.length()) {
			return false;
		}
		for (int i = 0; i < ra.length(); i++) {
			JSONObject x = ra.getJSONObject(i), y = row(rb, s(x, "sdid"));
			if (y == null || num(s(x, "ShuLiang"), "数量").compareTo(num(s(y, "ShuLiang"), "数量")) != 0
					|| num(s(x, "Price"), "价格").compareTo(num(s(y, "Price"), "价格")) != 0
					|| !s(x, "BaoZhuangFangShi").equals(s(y, "BaoZhuangFangShi"))) {
				return false;
			}
		}
		return true;
	}

	/** Checks the codes of a version of the terms and brings dependent fields in line. */
	private static void checked(JSONObject t) throws JSONException {
		for (String k : TERM_KEYS) {
			t.put(k, t.optString(k, "").trim());
		}
		if (!s(t, "FuKuanFangShi").matches("[12]") || !s(t, "JiaoHuoFangShi").matches("[12]")
				|| !s(t, "FuKuanXingShi").matches("[24]") || !s(t, "ZhengYiJieJueFangShi").matches("[12]")) {
			throw new Fail("订单条款不完整");
		}
		if (s(t, "JiaoGeCity").isEmpty()) {
			throw new Fail("请选择交割城市");
		}
		BigDecimal percent = s(t, "FuKuanFangShi").equals("2") ? BigDecimal.ZERO : num(s(t, "YuFuKuanPercent"), "预付款比例");
		if (percent.compareTo(BigDecimal.valueOf(100)) > 0) {
			throw new Fail("预付款比例不能超过100");
		}
		t.put("YuFuKuanPercent", plain(percent));
		t.put("ChengDuiDay", s(t, "FuKuanXingShi").equals("2") ? "0" : plain(num(s(t, "ChengDuiDay"), "承兑天数")));
		if (!s(t, "ZhengYiJieJueFangShi").equals("1")) {
			t.put("ZhongCaiCity", "");
		}
	}

	private static JSONObject row(JSONArray rows, String sdid) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			if (s(rows.getJSONObject(i), "sdid").equals(sdid)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Quantities (stored or shipped) or prices (settled) the seller sets on the order's rows. */
	private static void applyRows(JSONObject o, JSONObject set, String field) throws JSONException {
		JSONArray in = set.optJSONArray("Resources");
		if (in == null || in.length() == 0) {
			throw new Fail("缺少订单明细");
		}
		for (int i = 0; i < in.length(); i++) {
			JSONObject src = in.getJSONObject(i);
			JSONObject row = row(o.getJSONArray("rows"), s(src, "DetailId"));
			if (row == null) {
				throw new Fail("订单明细不存在");
			}
			row.put(field, plain(num(s(src, field), field.equals("Price") ? "价格" : "数量")));
		}
	}

	private static BigDecimal amount(JSONObject row) {
		return num(s(row, "ShuLiang"), "数量").multiply(num(s(row, "Price"), "价格"));
	}

	private static BigDecimal total(JSONArray rows) throws JSONException {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < rows.length(); i++) {
			sum = sum.add(amount(rows.getJSONObject(i)));
		}
		return sum;
	}

	/** The order's money: the rows once in progress, else the terms on the table. */
	private static BigDecimal total(JSONObject o) throws JSONException {
		return total(negotiating(o) ? current(o).getJSONArray("Resources") : o.getJSONArray("rows"));
	}

	private static String advance(JSONObject terms) throws JSONException {
		return money(total(terms.getJSONArray("Resources")).multiply(num(s(terms, "YuFuKuanPercent"), "预付款比例"))
				.movePointLeft(2));
	}

	private static BigDecimal advancePaid(JSONObject o) {
		return num(s(o, "YuFuKuan").isEmpty() ? "0" : s(o, "YuFuKuan"), "预付款");
	}

	/** WeiKuan: the settled total less the advance (negative: a refund is due). */
	private static BigDecimal balance(JSONObject o) throws JSONException {
		return total(o).subtract(advancePaid(o));
	}

	/** The step after step for this order (advance, delivery mode and balance pick the branch). */
	private static String next(JSONObject o, String step) throws JSONException {
		return switch (step) {
		case NEGOTIATING -> advancePaid(o).signum() > 0 ? "1001" : "1011";
		case "1001" -> "1002";
		case "1002" -> "1011";
		case "1011" -> s(current(o), "JiaoHuoFangShi").equals("1") ? "1012" : "1021";
		case "1012" -> "1013";
		case "1021" -> "1022";
		case "1013", "1022" -> "1031";
		case "1031" -> "1032";
		case "1032" -> balance(o).signum() > 0 ? "1043" : balance(o).signum() < 0 ? "1041" : "1051";
		case "1041" -> "1042";
		case "1043" -> "1044";
		case "1042", "1044" -> "1051";
		case "1051" -> "1052";
		default -> FINISHED;
		};
	}

	/** The step before step on this order's path, null for its first step. */
	private static String previous(JSONObject o, String step) throws JSONException {
		for (String x = NEGOTIATING; !x.equals(FINISHED);) {
			String n = next(o, x);
			if (n.equals(step)) {
				return x.equals(NEGOTIATING) ? null : x;
			}
			x = n;
		}
		return null;
	}

	private static JSONObject lastRecord(JSONObject o, String step) throws JSONException {
		JSONObject found = null;
		JSONArray h = o.getJSONArray("history");
		for (int i = 0; i < h.length(); i++) {
			JSONObject r = h.getJSONObject(i);
			if (s(r, "step").equals(step) && !r.has("back")) {
				found = r;
			}
		}
		return found;
	}

	/** ExecuteStatusList: one row per step done (isSeller 2: the system's rows), then the step to do. */
	private static JSONArray statusList(JSONObject o) throws JSONException {
		JSONArray list = new JSONArray(), h = o.getJSONArray("history");
		for (int i = 0; i < h.length(); i++) {
			JSONObject r = h.getJSONObject(i);
			String step = s(r, "step");
			if (step.equals(NEGOTIATING)) {
				list.put(statusRow("2", "双方已确认订单，订单生效", "日期:" + s(r, "Date")));
			} else if (r.has("back")) {
				list.put(statusRow("2", who(STEPS.get(step)[0]) + "退回了上一步，需重新办理", "日期:" + s(r, "Date")));
			} else {
				List<String> texts = new ArrayList<>(List.of(STEPS.get(step)[2]));
				for (String[] k : RECORD_LABELS) {
					if (r.has(k[0]) && texts.size() < 4) {
						String label = k[0].equals("Money") ? MONEY_LABEL.get(step) : k[1];
						texts.add(label + r.getString(k[0]) + (k[0].contains("Money") ? "元" : ""));
					}
				}
				if (texts.size() == 1) {
					texts.add("日期:" + s(r, "Date"));
				}
				list.put(statusRow(STEPS.get(step)[0], texts.toArray(new String[0])));
			}
		}
		String status = s(o, "DDStatus");
		list.put(status.equals(FINISHED) ? statusRow("2", "订单已完成")
				: statusRow(STEPS.get(status)[0], STEPS.get(status)[1]));
		return list;
	}

	private static JSONObject statusRow(String isSeller, String... texts) throws JSONException {
		JSONObject row = obj("isSeller", Integer.parseInt(isSeller));
		for (int i = 0; i < texts.length; i++) {
			row.put("Field" + (i + 1) + "Text", b64(texts[i]));
		}
		return row;
	}
}
