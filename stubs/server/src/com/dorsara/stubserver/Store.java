/*
 * Stand-in for the company's trading server, written for this project: the in-memory data
 * (loaded from stubs/server/seed.json) and every action the app calls except the orders' (Orders).
 * Text is kept plain here and sent as Base64 of GB2312 bytes exactly where the app's callers decode
 * it; numbers, ids, dates and phone numbers travel plain.
 */
package com.dorsara.stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
	/** A failed action: answered with Success 0 and this message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	/** Builds one reply row from one stored object. */
	interface Row {
		JSONObject of(JSONObject o) throws JSONException;
	}

	static final Charset GB2312 = Charset.forName("GB2312");
	/** Actions answered without a logged-in caller. */
	private static final Set<String> PUBLIC = Set.of("systemapp/ZgdzwzLogin", "systemapp/ZgdzwzGetCheckCode",
			"systemapp/ZgdzwzBindUserAndMobile", "ZoneAppMember/ZoneAppRegisterAndJoin",
			"ZoneAppInfo/ZoneAppGetCompanyIntroduce", "ZoneAppInfo/ZoneAppGetProductList",
			"HshjResource/HshjGetResourceList");
	private static final String[] COMPANY_KEYS = { "ComName", "ComNameShort", "Country", "Province", "City",
			"ComType", "ComType2", "ComType3", "ContactMember", "Phone", "Mail", "Positon", "BankAccount", "Address" };

	final Sms sms = new Sms();
	private final Path seedFile;
	private final Orders orders = new Orders(this);
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> sessions = new HashMap<>();
	private int nextId;

	String zoneMid;
	JSONObject zone, termDefaults;
	List<JSONObject> members, users, customers, applications, wares, products, pages, dingqi, orderList;

	/** The request being answered and its caller (null for public actions). */
	Map<String, String> p;
	JSONObject me;

	Store(Path seedFile) {
		this.seedFile = seedFile;
		reset();
	}

	synchronized void reset() {
		try {
			JSONObject seed = new JSONObject(Files.readString(seedFile, StandardCharsets.UTF_8));
			zone = seed.getJSONObject("zone");
			zoneMid = zone.getString("mid");
			termDefaults = seed.getJSONObject("termDefaults");
			members = list(seed, "members");
			users = list(seed, "users");
			customers = list(seed, "customers");
			applications = list(seed, "applications");
			wares = list(seed, "wares");
			products = list(seed, "products");
			pages = list(seed, "pages");
			dingqi = list(seed, "dingqi");
			orderList = list(seed, "orders");
			int max = 0;
			for (JSONObject o : orderList) {
				orders.load(o);
				max = Math.max(max, orders.maxRowId(o));
			}
			for (List<JSONObject> l : List.of(members, users, wares, products, dingqi, orderList)) {
				for (JSONObject o : l) {
					for (String k : new String[] { "mid", "uid", "ID", "id" }) {
						max = Math.max(max, o.optInt(k, 0));
					}
				}
			}
			nextId = max + 1;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed " + seedFile + ": " + e.getMessage(), e);
		}
		sessions.clear();
		sms.clear();
	}

	// ---- requests

	synchronized JSONObject dispatch(Map<String, String> params) {
		p = params;
		me = null;
		try {
			String key = arg("mod") + "/" + arg("action");
			String zm = p.get("ZoneMid");
			if (zm != null && !zm.isEmpty() && !zm.equals(zoneMid)) {
				throw new Fail("专区不存在");
			}
			if (!PUBLIC.contains(key)) {
				me = caller();
			}
			return switch (key) {
			case "systemapp/ZgdzwzLogin" -> login();
			case "systemapp/ZgdzwzGetCheckCode" -> sendCode(mobileArg());
			case "systemapp/ZgdzwzBindUserAndMobile" -> bindMobile();
			case "systemapp/ZgdzwzWebLoginCheckCode" -> webLoginCode();
			case "systemapp/ZgdzwzGetUserInfo" -> userInfo();
			case "systemapp/ZgdzwzUpdateUserInfo" -> updateUserInfo();
			case "systemapp/GetMobileCheckedCode" -> ownMobileCode();
			case "systemapp/ChangeJiaoYiPasswd" -> changePassword("TradePassword", "JiaoYi", "交易密码");
			case "systemapp/ChangeZhiFuPasswd" -> changePassword("PayPassword", "ZhiFu", "支付密码");
			case "Account/GetSubAccountList" -> subAccounts();
			case "Account/UpdateAccount" -> updateAccount();
			case "Account/GetReviewedCustomerList" -> reviewList();
			case "Account/SetReviewedCustomer" -> review();
			case "ZoneAppMember/ZoneAppIsOwner" -> isOwnerReply();
			case "ZoneAppMember/ZoneAppJoin" -> join();
			case "ZoneAppMember/ZoneAppRegisterAndJoin" -> registerAndJoin();
			case "ZoneAppInfo/ZoneAppGetCompanyIntroduce" ->
				ok("成功").put("URL", zone.getJSONObject("Introduce").getString("URL"));
			case "ZoneAppInfo/ZoneAppGetProductList" -> ok("成功").put("Results",
					page(pages, o -> obj("id", s(o, "id"), "Name", b64(s(o, "Name")), "URL", s(o, "URL"))));
			case "ZoneAppInfo/ZoneAppGetCustomerList" -> customerList();
			case "ZoneAppInfo/ZoneAppUpdateCustomer" -> updateCustomer();
			case "orderbuy/ZgdzwzGetWare" -> wareList();
			case "orderbuy/ZgdzwzAddWare" -> saveWare();
			case "orderbuy/ZgdzwzDelWare" -> deleteWare();
			case "HshjResource/HshjGetResourceList" -> ok("成功").put("Results", page(products,
					o -> obj("id", s(o, "id"), "pinming", b64(s(o, "pinming")), "dim", b64(s(o, "dim")), "mpa",
							b64(s(o, "mpa")), "XinCengWeight", b64(s(o, "XinCengWeight")), "Price", s(o, "Price"))));
			case "HshjResource/HshjUpdateResourcePrice" -> updatePrice();
			case "HshjResource/HshjDelResource" -> deleteProduct();
			case "HshjResource/HshjDingQiCaiGouList" -> ok("成功").put("Results", page(mine(dingqi, "mid"),
					o -> obj("id", s(o, "id"), "DDName", b64(s(o, "DDName")), "Date", s(o, "Date"))));
			case "HshjResource/HshjDingQiCaiGouDetail" -> savedPurchase();
			case "HshjResource/HshjSaveDingQiCaiGou" -> savePurchase();
			case "HshjResource/HshjPublishProductAndCreateOrder" -> orders.create(resourceInfo());
			case "ZoneAppOrder/ZoneAppGetOrderList" -> orders.list();
			case "ZoneAppOrder/ZoneAppGetOrderDetail" -> orders.detail();
			case "ZoneAppOrder/ZoneAppConfirmOrder" -> orders.confirm();
			case "ZoneAppOrder/ZoneAppNotCompleteOrderDetail" -> orders.progressDetail();
			case "ZoneAppOrder/ZoneAppConfirmNotCompleteOrder" -> orders.confirmStep();
			default -> throw new Fail("未知的接口: " + key);
			};
		} catch (Fail f) {
			return reply(0, f.getMessage());
		} catch (JSONException e) {
			return reply(0, "数据格式错误: " + e.getMessage());
		}
	}

	/** The HTML page an /api GET names (contract, delivery note), or null for other actions. */
	synchronized String apiPage(Map<String, String> params) {
		String action = params.getOrDefault("action", "");
		if (!action.equals("ZoneAppGetHeTongInfo") && !action.equals("ZoneAppGetFaTiHuoDanInfo")) {
			return null;
		}
		JSONObject o = find(orderList, "id", params.getOrDefault("DDId", ""));
		try {
			if (o == null) {
				return html("订单不存在", "<p>没有编号为 " + esc(params.get("DDId")) + " 的订单。</p>");
			}
			return action.equals("ZoneAppGetHeTongInfo") ? orders.contractHtml(o) : orders.deliveryHtml(o);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A page under the web base (company introduction, product pages), or null. */
	synchronized String webPage(String path) {
		try {
			JSONObject intro = zone.getJSONObject("Introduce");
			JSONObject pg = path.equals(intro.getString("URL")) ? intro : find(pages, "URL", path);
			if (pg == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (String para : pg.optString("Body").split("\n")) {
				b.append("<p>").append(esc(para)).append("</p>");
			}
			return html(pg.has("Title") ? pg.getString("Title") : pg.getString("Name"), b.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- systemapp

	private JSONObject login() throws JSONException {
		JSONObject u = find(users, "UserName", arg("MemberName"));
		if (u == null || !s(u, "Password").equalsIgnoreCase(arg("PassWord"))) {
			throw new Fail("用户名或密码错误");
		}
		String guid = UUID.randomUUID().toString();
		sessions.put(guid, s(u, "uid"));
		return ok("登录成功").put("Guid", guid).put("Result", obj("uid", s(u, "uid"), "UserName",
				b64(s(u, "UserName")), "TrueName", b64(s(u, "TrueName")), "Mid", s(u, "mid"), "ComName",
				b64(s(member(s(u, "mid")), "ComName")), "UserLevel", b64(s(u, "UserLevel")), "MobileNumber",
				s(u, "MobileNumber"), "ExpireDate", s(u, "ExpireDate"), "AdminName", b64(s(zone, "AdminName")),
				"AdminPhone", s(zone, "AdminPhone"), "AdminMobile", s(zone, "AdminMobile"), "IsMain", s(u, "IsMain")));
	}

	private String mobileArg() {
		return mobile(arg("MobileNumber"));
	}

	private static String mobile(String m) {
		if (!m.matches("1\\d{10}")) {
			throw new Fail("手机号码格式不正确");
		}
		return m;
	}

	private JSONObject sendCode(String mobile) {
		sms.send(mobile);
		return ok("验证码已发送，请注意查收");
	}

	private void useCode(String mobile) {
		if (!sms.use(mobile, arg("MobileCheckCode"))) {
			throw new Fail("验证码错误或已失效，请重新获取");
		}
	}

	private void mobileFree(String mobile, JSONObject self) {
		JSONObject other = find(users, "MobileNumber", mobile);
		if (other != null && other != self) {
			throw new Fail("该手机号已绑定其他账号");
		}
	}

	private JSONObject bindMobile() {
		JSONObject u = find(users, "UserName", arg("MemberName"));
		if (u == null || !s(u, "Password").equalsIgnoreCase(arg("PassWord"))) {
			throw new Fail("用户名或密码错误");
		}
		String mobile = mobileArg();
		mobileFree(mobile, u);
		useCode(mobile);
		set(u, "MobileNumber", mobile);
		return ok("绑定成功");
	}

	private JSONObject webLoginCode() throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		me.put("WebLoginCode", code);
		return ok("验证码已生成").put("Result", code);
	}

	private JSONObject userInfo() throws JSONException {
		JSONObject m = member(arg("Mid"));
		if (!s(m, "mid").equals(s(me, "mid")) && !isOwner(me)) {
			throw new Fail("无权查看该会员资料");
		}
		JSONObject r = new JSONObject();
		for (String k : COMPANY_KEYS) {
			r.put(k, k.equals("Phone") ? s(m, k) : b64(s(m, k)));
		}
		return ok("成功").put("Result", r);
	}

	private JSONObject updateUserInfo() throws JSONException {
		JSONObject m = member(arg("Mid"));
		if (!s(m, "mid").equals(s(me, "mid"))) {
			throw new Fail("只能修改本公司的资料");
		}
		requireMain();
		JSONObject info = new JSONObject(unb64(arg("UserInfo")));
		for (String k : COMPANY_KEYS) {
			if (info.has(k)) {
				m.put(k, info.getString(k).trim());
			}
		}
		return ok("资料修改成功");
	}

	private JSONObject ownMobileCode() {
		String mobile = s(me, "MobileNumber");
		if (mobile.isEmpty()) {
			throw new Fail("账号尚未绑定手机");
		}
		if (!mobile.equals(arg("MobileNumber"))) {
			throw new Fail("手机号与账号绑定的手机号不一致");
		}
		return sendCode(mobile);
	}

	/** ChangeJiaoYiPasswd / ChangeZhiFuPasswd: field is where the hash lives, on the main account. */
	private JSONObject changePassword(String field, String infix, String label) {
		requireMain();
		String stored = s(me, field);
		String original = opt("Orginal" + infix + "Passwd", "");
		if (!stored.isEmpty() && !stored.equalsIgnoreCase(original)) {
			throw new Fail("原" + label + "错误");
		}
		String fresh;
		if (field.equals("PayPassword") && "1".equals(opt("isSameJiaoYiPasswd", "0"))) {
			fresh = s(me, "TradePassword");
			if (fresh.isEmpty()) {
				throw new Fail("尚未设置交易密码");
			}
		} else {
			fresh = arg("New" + infix + "Passwd");
		}
		useCode(s(me, "MobileNumber"));
		set(me, field, fresh.toLowerCase());
		return ok(label + "设置成功");
	}

	// ---- Account

	private JSONObject subAccounts() throws JSONException {
		String id = opt("Userid", "-1");
		List<JSONObject> subs = new ArrayList<>();
		for (JSONObject u : users) {
			if (s(u, "mid").equals(s(me, "mid")) && s(u, "IsMain").equals("0")
					&& (id.equals("-1") || s(u, "uid").equals(id))) {
				subs.add(u);
			}
		}
		if (!id.equals("-1") && subs.isEmpty()) {
			throw new Fail("账号不存在");
		}
		return ok("成功").put("Results", page(subs, u -> obj("id", s(u, "uid"), "username", b64(s(u, "UserName")),
				"realname", b64(s(u, "TrueName")), "mobile", s(u, "MobileNumber"))));
	}

	private JSONObject updateAccount() throws JSONException {
		checkTrade(arg("TradePassword"));
		String name = arg("username"), real = arg("realname"), mobile = arg("mobile"), pw = opt("passwd", "");
		JSONObject u;
		if ("1".equals(arg("Operator"))) {
			requireMain();
			if (pw.isEmpty()) {
				throw new Fail("登录密码不能为空");
			}
			u = obj("uid", newId(), "mid", s(me, "mid"), "IsMain", "0", "ExpireDate", s(me, "ExpireDate"),
					"UserLevel", "子账号");
		} else {
			u = find(users, "uid", arg("id"));
			if (u == null || !s(u, "mid").equals(s(me, "mid")) || !s(u, "IsMain").equals("0")) {
				throw new Fail("子账号不存在");
			}
			if (s(me, "IsMain").equals("0") && u != me) {
				throw new Fail("子账号只能修改自己的信息");
			}
		}
		JSONObject taken = find(users, "UserName", name);
		if (taken != null && taken != u) {
			throw new Fail("用户名已被使用");
		}
		u.put("UserName", name).put("TrueName", real).put("MobileNumber", mobile);
		if (!pw.isEmpty()) {
			u.put("Password", pw.toLowerCase());
		}
		if (!users.contains(u)) {
			users.add(u);
			return ok("子账号添加成功");
		}
		return ok("修改成功");
	}

	private JSONObject reviewList() throws JSONException {
		requireOwner();
		String type = arg("Type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : applications) {
			if (s(a, "Type").equals(type)) {
				rows.add(a);
			}
		}
		rows.sort((a, b) -> s(b, "Date").compareTo(s(a, "Date")));
		return ok("成功").put("Results", page(rows, a -> {
			JSONObject m = member(s(a, "Mid"));
			return obj("Mid", s(a, "Mid"), "Name", b64(s(m, "ComName")), "LinkMan", b64(s(m, "ContactMember")),
					"Tel", s(m, "Phone"), "ShenQingLiYou", b64(s(a, "ShenQingLiYou")), "Remark", b64(s(a, "Remark")));
		}));
	}

	private JSONObject review() throws JSONException {
		requireOwner();
		requireMain();
		String type = arg("Type");
		if (!type.equals("2") && !type.equals("3")) {
			throw new Fail("审核类型不正确");
		}
		JSONObject a = find(applications, "Mid", arg("Mid"));
		if (a == null || !s(a, "Type").equals("1")) {
			throw new Fail("该申请不存在或已处理");
		}
		checkTrade(arg("TradePassword"));
		a.put("Type", type).put("Remark", opt("Remark", ""));
		if (type.equals("2") && customer(s(a, "Mid")) == null) {
			customers.add(obj("mid", s(a, "Mid"), "managerid", "", "FuKuanFangShi", "2"));
		}
		return ok(type.equals("2") ? "已通过审核" : "已拒绝该申请");
	}

	// ---- ZoneAppMember

	private JSONObject isOwnerReply() throws JSONException {
		String isHshj = isOwner(me) ? "1" : "2";
		String isMember = isOwner(me) || customer(s(me, "mid")) != null ? "1" : "-1";
		return ok("成功").put("IsHshj", isHshj).put("IsHshjMember", isMember)
				.put("Result", obj("IsHshj", isHshj, "IsHshjMember", isMember));
	}

	private JSONObject join() throws JSONException {
		String mid = arg("Mid");
		if (!mid.equals(s(me, "mid"))) {
			throw new Fail("只能为本公司申请");
		}
		requireMain();
		if (isOwner(me) || customer(mid) != null) {
			throw new Fail("已是专区会员");
		}
		JSONObject a = find(applications, "Mid", mid);
		if (a != null && s(a, "Type").equals("1")) {
			throw new Fail("申请已提交，请等待审核");
		}
		if (a == null) {
			applications.add(a = obj("Mid", mid));
		}
		a.put("Type", "1").put("Date", today()).put("ShenQingLiYou", "申请加入专区").put("Remark", "");
		return ok("申请已提交，请等待审核");
	}

	private JSONObject registerAndJoin() throws JSONException {
		JSONObject info = new JSONObject(unb64(arg("UserInfo")));
		String name = info.optString("UserName").trim(), pw = info.optString("Password");
		String mobile = mobile(info.optString("MobileNumber").trim());
		if (name.isEmpty() || pw.isEmpty()) {
			throw new Fail("用户名和密码不能为空");
		}
		if (find(users, "UserName", name) != null) {
			throw new Fail("用户名已被使用");
		}
		mobileFree(mobile, null);
		useCode(mobile);
		String mid = newId();
		JSONObject m = obj("mid", mid);
		for (String k : COMPANY_KEYS) {
			m.put(k, info.optString(k).trim());
		}
		members.add(m);
		users.add(obj("uid", newId(), "mid", mid, "UserName", name, "TrueName", s(m, "ContactMember"), "Password",
				md5(pw), "TradePassword", "", "PayPassword", "", "MobileNumber", mobile, "ExpireDate",
				LocalDate.now().plusYears(1).toString(), "IsMain", "1", "UserLevel", "普通会员"));
		applications.add(obj("Mid", mid, "Type", "1", "Date", today(), "ShenQingLiYou", "注册并申请加入专区", "Remark", ""));
		return ok("注册成功，请等待专区审核");
	}

	// ---- ZoneAppInfo

	private JSONObject customerList() throws JSONException {
		String id = opt("id", "-1");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : customers) {
			String mid = s(c, "mid");
			if ((isOwner(me) || mid.equals(s(me, "mid"))) && (id.equals("-1") || mid.equals(id))) {
				rows.add(c);
			}
		}
		return ok("成功").put("Results", page(rows, c -> {
			JSONObject m = member(s(c, "mid"));
			JSONObject mgr = find(users, "uid", s(c, "managerid"));
			return obj("id", s(c, "mid"), "ComName", b64(s(m, "ComName")), "ContactMember",
					b64(s(m, "ContactMember")), "Phone", s(m, "Phone"), "managerid", mgr == null ? "" : s(mgr, "uid"),
					"managerName", mgr == null ? "" : b64(s(mgr, "TrueName")), "FuKuanFangShi", s(c, "FuKuanFangShi"));
		}));
	}

	private JSONObject updateCustomer() {
		requireOwner();
		JSONObject c = customer(arg("id"));
		if (c == null) {
			throw new Fail("客户不存在");
		}
		checkTrade(arg("TradePassword"));
		String manager = opt("ManagerId", "-1"), payment = opt("FuKuanFangShi", "-1");
		if (s(me, "IsMain").equals("0")) {
			if (!manager.equals("-2")) {
				throw new Fail("子账号只能接管客户");
			}
			if (!s(c, "managerid").isEmpty() && !s(c, "managerid").equals(s(me, "uid"))) {
				throw new Fail("该客户已有交易代表");
			}
			set(c, "managerid", s(me, "uid"));
			return ok("接管成功");
		}
		if (!payment.equals("-1")) {
			if (!payment.equals("1") && !payment.equals("2")) {
				throw new Fail("付款方式不正确");
			}
			set(c, "FuKuanFangShi", payment);
		}
		if (!manager.equals("-1")) {
			JSONObject u = find(users, "uid", manager);
			if (u == null || !isOwner(u) || !s(u, "IsMain").equals("0")) {
				throw new Fail("交易代表不存在");
			}
			set(c, "managerid", manager);
		}
		return ok("保存成功");
	}

	// ---- orderbuy

	private JSONObject wareList() throws JSONException {
		String mid = arg("Mid");
		if (!mid.equals(s(me, "mid")) && !mid.equals(zoneMid) && !isOwner(me)) {
			throw new Fail("无权查看该会员的交货地");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject w : wares) {
			if (s(w, "mid").equals(mid)) {
				rows.add(w);
			}
		}
		return ok("成功").put("Results", page(rows, w -> obj("ID", s(w, "ID"), "City", b64(s(w, "City")), "Address",
				b64(s(w, "Address")), "isDefault", "1".equals(s(w, "isDefault")) ? 1 : 0)));
	}

	private JSONObject ownWare(String id) {
		JSONObject w = find(wares, "ID", id);
		if (w == null || !s(w, "mid").equals(s(me, "mid"))) {
			throw new Fail("交货地不存在");
		}
		return w;
	}

	private JSONObject saveWare() throws JSONException {
		requireMain();
		String id = opt("ID", "-1");
		JSONObject w = id.equals("-1") ? obj("ID", newId(), "mid", s(me, "mid")) : ownWare(id);
		String def = opt("isDefault", "0");
		boolean isDefault = def.equals("1") || def.equalsIgnoreCase("true");
		w.put("City", arg("City")).put("Address", arg("Address")).put("isDefault", isDefault ? "1" : "0");
		if (isDefault) {
			for (JSONObject o : wares) {
				if (o != w && s(o, "mid").equals(s(me, "mid"))) {
					o.put("isDefault", "0");
				}
			}
		}
		if (!wares.contains(w)) {
			wares.add(w);
		}
		return ok("保存成功");
	}

	private JSONObject deleteWare() {
		requireMain();
		JSONObject w = ownWare(arg("WareId"));
		checkTrade(arg("ComfirmPass"));
		wares.remove(w);
		return ok("删除成功");
	}

	// ---- HshjResource

	private JSONObject product() {
		requireOwner();
		requireMain();
		JSONObject o = find(products, "id", arg("id"));
		if (o == null) {
			throw new Fail("产品不存在");
		}
		return o;
	}

	private JSONObject updatePrice() {
		JSONObject o = product();
		BigDecimal price = num(arg("Price"), "价格");
		if (price.signum() <= 0) {
			throw new Fail("价格必须大于0");
		}
		set(o, "Price", plain(price));
		return ok("价格已更新");
	}

	private JSONObject deleteProduct() {
		JSONObject o = product();
		checkTrade(arg("TradePassword"));
		products.remove(o);
		return ok("产品已删除");
	}

	/** The purchase form the app sends (ResourceInfo), checked; its text stays plain. */
	private JSONObject resourceInfo() throws JSONException {
		JSONObject info = new JSONObject(arg("ResourceInfo"));
		JSONArray rows = info.optJSONArray("Resources");
		if (rows == null || rows.length() == 0) {
			throw new Fail("请至少填写一个产品");
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.optString("Name").trim().isEmpty() || num(r.optString("ShuLiang"), "数量").signum() <= 0) {
				throw new Fail("产品名称和数量不能为空");
			}
			num(r.optString("Price", "0"), "价格");
		}
		return info;
	}

	private JSONObject savePurchase() throws JSONException {
		JSONObject info = resourceInfo();
		dingqi.add(obj("id", newId(), "mid", s(me, "mid"), "uid", s(me, "uid"), "DDName", arg("DDName"), "Date",
				today(), "ResourceInfo", info));
		return ok("保存成功");
	}

	private JSONObject savedPurchase() throws JSONException {
		JSONObject d = find(dingqi, "id", arg("DingQiId"));
		if (d == null || !s(d, "mid").equals(s(me, "mid"))) {
			throw new Fail("定期采购不存在");
		}
		JSONObject info = d.getJSONObject("ResourceInfo");
		JSONArray rows = new JSONArray();
		JSONArray src = info.getJSONArray("Resources");
		for (int i = 0; i < src.length(); i++) {
			JSONObject r = src.getJSONObject(i);
			rows.put(obj("pinming", b64(s(r, "Name")), "dim", b64(s(r, "Dim")), "mpa", b64(s(r, "MPa")),
					"XinCengWeight", b64(s(r, "XinCengWeight")), "BaoZhuangFangShi", b64(s(r, "BaoZhuangFangShi")),
					"ShuLiang", s(r, "ShuLiang"), "Price", s(r, "Price")));
		}
		JSONObject r = obj("id", s(d, "id"), "DDName", b64(s(d, "DDName")), "Resources", rows);
		for (String k : new String[] { "FuKuanFangShi", "YuFuKuanPercent", "JiaoHuoFangShi", "JiaoHuoDate",
				"WareId", "FuKuanXingShi", "ChengDuiDay", "SignDate", "ZhengYiJieJueFangShi" }) {
			r.put(k, s(info, k));
		}
		for (String k : new String[] { "ZhongCaiCity", "SignAddress", "QualityStandard", "XiangGuanZhengShu",
				"FuJiaTiaoKuan", "JiaoHuoAddress", "JiaoGeCity" }) {
			r.put(k, b64(s(info, k)));
		}
		return ok("成功").put("Result", r);
	}

	// ---- callers, rights, passwords

	private JSONObject caller() {
		String guid = p.get("Guid");
		JSONObject u = guid == null ? null : find(users, "uid", sessions.getOrDefault(guid, ""));
		if (u == null) {
			throw new Fail("请先登录");
		}
		String expire = s(u, "ExpireDate");
		if (expire.length() >= 10 && LocalDate.parse(expire.substring(0, 10)).isBefore(LocalDate.now())) {
			throw new Fail("账号已过期，请联系专区管理员");
		}
		return u;
	}

	boolean isOwner(JSONObject u) {
		return s(u, "mid").equals(zoneMid);
	}

	void requireOwner() {
		if (!isOwner(me)) {
			throw new Fail("只有专区主可以进行此操作");
		}
	}

	void requireMain() {
		if (!s(me, "IsMain").equals("1")) {
			throw new Fail("子账号无权进行此操作");
		}
	}

	/** The company's main account, which holds the trade and pay passwords of all its accounts. */
	JSONObject mainAccount(String mid) {
		for (JSONObject u : users) {
			if (s(u, "mid").equals(mid) && s(u, "IsMain").equals("1")) {
				return u;
			}
		}
		throw new Fail("公司主账号不存在");
	}

	void checkTrade(String md5) {
		checkPassword("TradePassword", "交易密码", md5);
	}

	void checkPay(String md5) {
		checkPassword("PayPassword", "支付密码", md5);
	}

	private void checkPassword(String field, String label, String md5) {
		String stored = s(mainAccount(s(me, "mid")), field);
		if (stored.isEmpty()) {
			throw new Fail("尚未设置" + label + "，请先在会员安全中设置");
		}
		if (!stored.equalsIgnoreCase(md5)) {
			throw new Fail(label + "错误");
		}
	}

	// ---- data helpers

	JSONObject member(String mid) {
		JSONObject m = find(members, "mid", mid);
		if (m == null) {
			throw new Fail("会员不存在");
		}
		return m;
	}

	JSONObject customer(String mid) {
		return find(customers, "mid", mid);
	}

	/** Rows of the caller's company, newest first. */
	private List<JSONObject> mine(List<JSONObject> all, String midKey) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : all) {
			if (s(o, midKey).equals(s(me, "mid"))) {
				rows.add(0, o);
			}
		}
		return rows;
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key, "").equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The page the request's Page (from 1) and Records name. */
	JSONArray page(List<JSONObject> rows, Row row) throws JSONException {
		int pg = Math.max(1, intOpt("Page", 1)), n = Math.max(1, intOpt("Records", 50));
		JSONArray a = new JSONArray();
		for (int i = (pg - 1) * n; i < Math.min(rows.size(), pg * n); i++) {
			a.put(row.of(rows.get(i)));
		}
		return a;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	String arg(String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty() || v.equals("null")) {
			throw new Fail("缺少参数 " + key);
		}
		return v.trim();
	}

	String opt(String key, String def) {
		String v = p.get(key);
		return v == null || v.equals("null") ? def : v.trim();
	}

	private int intOpt(String key, int def) {
		try {
			return Integer.parseInt(opt(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String s(JSONObject o, String key) {
		return o == null ? "" : o.optString(key, "");
	}

	static void set(JSONObject o, String key, String value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	/** base with over laid on it; arrays of objects are merged element by element. */
	static JSONObject merge(JSONObject base, JSONObject over) throws JSONException {
		JSONObject r = new JSONObject(base.toString());
		for (Iterator<String> it = over.keys(); it.hasNext();) {
			String k = it.next();
			Object v = over.get(k);
			JSONArray ra = r.optJSONArray(k);
			if (v instanceof JSONArray va && ra != null) {
				for (int i = 0; i < va.length() && i < ra.length(); i++) {
					ra.put(i, merge(ra.getJSONObject(i), va.getJSONObject(i)));
				}
			} else {
				r.put(k, v);
			}
		}
		return r;
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static BigDecimal num(String v, String what) {
		try {
			BigDecimal d = new BigDecimal(v.trim());
			if (d.signum() < 0) {
				throw new Fail(what + "不能为负数");
			}
			return d;
		} catch (NumberFormatException e) {
			throw new Fail(what + "格式不正确");
		}
	}

	static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text as the app's callers decode it: Base64 of its GB2312 bytes. */
	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(GB2312));
	}

	/** The app's Base64 (Android's DEFAULT flag wraps lines; a form's '+' may arrive as ' '). */
	static String unb64(String text) {
		try {
			return new String(Base64.getMimeDecoder().decode(text.replace(' ', '+')), GB2312);
		} catch (IllegalArgumentException e) {
			throw new Fail("数据编码不正确");
		}
	}

	static JSONObject reply(int success, String message) {
		try {
			return obj("Success", success, "Message", b64(message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject ok(String message) {
		return reply(1, message);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}"
				+ "table{border-collapse:collapse;width:100%}td,th{border:1px solid #999;padding:4px;font-size:13px}"
				+ "</style></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}
}
