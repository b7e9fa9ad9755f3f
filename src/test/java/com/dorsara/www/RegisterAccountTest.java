/*
 * Robolectric tests of account flows cover registering with an SMS code, binding a mobile, getting
 * a web login code, editing the profile, joining the zone and changing the trade and pay
 * passwords. Helpers fill the register form in two parts, taking the SMS code the server recorded
 * for the phone number, and choose values through the area popup and the alert dialog lists.
 * Results are checked first on the toast and then by reading state back. That happens either by
 * reopening the profile as the new user or by viewing the pending list and approval screen as
 * dfadmin, which replaces the saved login.
 */
package com.dorsara.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering, binding a mobile, the web login code, profile edit, joining the zone, passwords. */
public class RegisterAccountTest extends AppTestBase {

	private static RegisterActivity register(String flag) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		// The flag puts the same screen in register or update mode.
		return launch(RegisterActivity.class, i.putExtra(RegisterActivity.KEY_FLAG, flag));
	}

	/** The account part of the register form, with the code the server sent to the phone. */
	private static void fillAccount(RegisterActivity a, String user, String phone) {
		type(a, R.id.ed_dengluming, user);
		type(a, R.id.ed_password, "abc123");
		type(a, R.id.ed_password2, "abc123");
		type(a, R.id.phone, phone);
		// Asking for a code disables the button; the code typed next is the one the server
		// recorded for that phone.
		click(a, R.id.getcode);
		assertFalse(a.findViewById(R.id.getcode).isEnabled());
		type(a, R.id.login_yzm, server.lastSmsCode(phone));
	}

	/** Picks row of the AlterDialogFragment list that a click on the view opens. */
	private static void pick(Activity a, int id, int row) {
		click(a, id);
		// The click opens the alert dialog, clickOnItem chooses the row, and idle lets the choice
		// reach the form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}

	/** The company part of the register form: area from the drop-down, types from the dialog. */
	private static void fillCompany(RegisterActivity a, String name) {
		type(a, R.id.ed_gongsiquancheng, name);
		type(a, R.id.ed_gongsijiancheng, "远东");
		area(a, 0); // 中国大陆
		pick(a, R.id.tv_province, 2); // 上海
		pick(a, R.id.ed_qiyeleixing, 1); // 贸易商
		// Each field gets "x" plus its id, so every value is distinct and the contact name can be
		// found again in the pending list.
		for (int id : new int[] { R.id.ed_city, R.id.ed_lianxiren, R.id.ed_lianxirenyouxiang, R.id.ed_zhiwu,
				R.id.ed_yinhangzhanghao, R.id.ed_dizhi }) {
			type(a, id, "x" + id);
		}
		type(a, R.id.ed_lianxidianhua, "021-5555");
	}

	/** Taps row of the area drop-down (SpinerPopWindow). */
	private static void area(Activity a, int row) {
		click(a, R.id.ed_guojiadiqu);
		// The area list lives in the latest popup window, not in the activity's layout.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) content.findViewById(R.id.core_pop_list)).performItemClick(null, row, row);
		idle();
	}

	/** Every row's texts of the owner's 待审核 list, as dfadmin sees it. */
	private static String pendingList() {
		// This logs in as dfadmin, so a caller that needs another member must log in again
		// afterwards.
		login("dfadmin", "123456");
		MemberShenHeActivity m = launch(MemberShenHeActivity.class);
		ListView lv = ((PullToRefreshListView) m.findViewById(R.id.membershenhe_listview)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			texts(ad.getView(i, null, lv), b);
		}
		return b.toString();
	}

	/**
	 * Walks the views depth first and appends each TextView's text followed by '|'; a row holding
	 * name, contact and phone gives "name|contact|phone|", so containment checks rely on that
	 * order.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void registerWithSmsCodeLeavesPendingApplication() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_ll);
		RegisterActivity a = follow(login, RegisterActivity.class);
		fillAccount(a, "ydadmin", "13500000011");
		fillCompany(a, "远东钢绳有限公司");
		assertEquals("上海", text(a, R.id.tv_province));
		click(a, R.id.submit);
		assertEquals("注册成功，请等待专区审核", toast());
		assertTrue(a.isFinishing());
		// The company name, contact and phone must appear next to each other in one pending row.
		assertTrue(pendingList().contains("远东钢绳有限公司|x" + R.id.ed_lianxiren + "|021-5555"));
		login("ydadmin", "abc123"); // the new main account, not yet a member; its codes came back
		a = register(RegisterActivity.FLAG_UPDATE);
		// The profile shows what was chosen at registration: area row 0, province row 2 and type
		// row 1.
		assertEquals("中国大陆|上海|贸易商|远东钢绳有限公司", text(a, R.id.ed_guojiadiqu) + "|" + text(a, R.id.tv_province)
				+ "|" + text(a, R.id.ed_qiyeleixing) + "|" + text(a, R.id.ed_gongsiquancheng));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_addzq).getVisibility());
	}

	@Test
	public void registerValidationNamesTheEmptyFieldAndSendsNothing() {
		RegisterActivity a = register(RegisterActivity.FLAG_RESGIST);
		type(a, R.id.ed_dengluming, "ydadmin");
		type(a, R.id.ed_password, "abc123");
		type(a, R.id.ed_password2, "abc123");
		type(a, R.id.phone, "13500000011");
		// Any code is typed here because validation stops each submit before the code is checked.
		type(a, R.id.login_yzm, "000000");
		fillCompany(a, "");
		click(a, R.id.submit);
		assertEquals("请输入公司名", toast());
		type(a, R.id.ed_gongsiquancheng, "远东");
		// Row 4 switches the province to a free-text field that is still empty.
		area(a, 4); // 海外: free-text province, still empty
		assertEquals(View.VISIBLE, a.findViewById(R.id.ed_province2).getVisibility());
		click(a, R.id.submit);
		assertEquals("请输入省份/州", toast());
		type(a, R.id.ed_province2, "Ontario");
		type(a, R.id.ed_password2, "abc124");
		click(a, R.id.submit);
		assertEquals("两次输入的密码不一致", toast());
		assertFalse(a.isFinishing());
		// The failed login shows that no account was created by the refused submits.
		login("ydadmin", "abc123");
		assertEquals("用户名或密码错误", toast());
	}

	@Test
	public void bindMobileWithSmsCode() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_l2);
		BangDingActivity a = follow(login, BangDingActivity.class);
		type(a, R.id.username, "hxadmin");
		type(a, R.id.psw, "123456");
		click(a, R.id.code);
		assertEquals(a.getString(R.string.phoneinfotips), toast());
		type(a, R.id.phone, "13500000022");
		click(a, R.id.code);
		String code = server.lastSmsCode("13500000022");
		// The wrong code is chosen to always differ from the one the server sent.
		type(a, R.id.login_yzm, code.equals("000000") ? "000001" : "000000");
		click(a, R.id.tv_login);
		assertEquals("验证码错误或已失效，请重新获取", toast());
		type(a, R.id.login_yzm, code);
		click(a, R.id.tv_login);
		assertEquals("绑定成功,请登录", toast());
		assertTrue(a.isFinishing());
		login("hxadmin", "123456");
		assertEquals("13500000022", text(launch(AccountInfoActivity.class), R.id.info_mobile));
	}

	@Test
	public void webLoginCodeFromServer() {
		GetWebCodeActivity a = launch(GetWebCodeActivity.class);
		click(a, R.id.get_code_button); // not logged in: the server's message, no code
		assertEquals("请先登录", toast());
		// Both fields stay empty, so their joined text is empty.
		assertEquals("", text(a, R.id.yanzhema) + text(a, R.id.login_phone));
		login("hdadmin", "123456");
		a = launch(GetWebCodeActivity.class);
		assertEquals("13900000001", text(a, R.id.login_phone));
		click(a, R.id.get_code_button);
		// The server's code shows as six digits, and the button is then disabled.
		assertTrue(text(a, R.id.yanzhema).matches("\\d{6}"));
		assertFalse(a.findViewById(R.id.get_code_button).isEnabled());
	}

	@Test
	public void overseasMemberEditsProfileWithItsFreeTextProvince() {
		RegisterActivity a = register(RegisterActivity.FLAG_RESGIST);
		fillAccount(a, "osadmin", "13500000012");
		fillCompany(a, "远洋钢绳有限公司");
		area(a, 4); // 海外
		type(a, R.id.ed_province2, "Ontario");
		click(a, R.id.submit);
		assertEquals("注册成功，请等待专区审核", toast());
		login("osadmin", "abc123");
		a = register(RegisterActivity.FLAG_UPDATE);
		// The free-text province is kept and reshown when the profile opens again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ed_province2).getVisibility());
		assertEquals("Ontario", text(a, R.id.ed_province2));
		click(a, R.id.submit);
		assertEquals("资料修改成功", toast());
	}

	@Test
	public void subAccountIsSentAwayFromProfileAndSafety() {
		login("hdbuyer", "123456");
		String msg = RuntimeEnvironment.getApplication().getString(R.string.nozhulevel2);
		// For a sub account both screens finish as soon as they launch and show the same message.
		assertTrue(register(RegisterActivity.FLAG_UPDATE).isFinishing());
		assertEquals(msg, toast());
		assertTrue(launch(SafeActivity.class).isFinishing());
		assertEquals(msg, toast());
	}

	@Test
	public void profileEditLoadsDecodedAndSavesChange() {
		login("hdadmin", "123456");
		RegisterActivity a = register(RegisterActivity.FLAG_UPDATE);
		assertEquals("宏达桥梁工程有限公司", text(a, R.id.ed_gongsiquancheng));
		// Update mode hides the register-only parts for a member already in the zone.
		assertEquals(View.GONE, a.findViewById(R.id.regiset).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_addzq).getVisibility());
		// Area and province are saved so they can be checked as unchanged after the address edit.
		String area = text(a, R.id.ed_guojiadiqu), province = text(a, R.id.tv_province);
		assertFalse(area.isEmpty() || province.isEmpty());
		type(a, R.id.ed_dizhi, "天津市滨海新区港口路8号");
		click(a, R.id.submit);
		assertEquals("资料修改成功", toast());
		a = register(RegisterActivity.FLAG_UPDATE);
		assertEquals("天津市滨海新区港口路8号", text(a, R.id.ed_dizhi));
		assertEquals(area, text(a, R.id.ed_guojiadiqu));
		assertEquals(province, text(a, R.id.tv_province));
	}

	@Test
	public void nonMemberJoinsZone() {
		login("bfadmin", "123456");
		RegisterActivity a = register(RegisterActivity.FLAG_UPDATE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_addzq).getVisibility());
		click(a, R.id.btn_jiaruzhuanqu);
		assertEquals("申请已提交，请等待审核", toast());
		assertTrue(pendingList().contains("北方线材"));
	}

	private static void safeSubmit(SafeActivity s, String code, String old, String n1, String n2) {
		type(s, R.id.MobileCheckCode, code);
		type(s, R.id.OrginalJiaoYiPasswd, old);
		type(s, R.id.NewJiaoYiPasswd, n1);
		type(s, R.id.NewJiaoYiPasswd2, n2);
		click(s, R.id.tijiao);
	}

	/**
	 * Opens the approval screen for member 7003 and agrees with the given trade password; the
	 * toast it returns shows whether the server accepted that password.
	 */
	private static String approve(String tradePassword) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetShenHeActivity.class);
		SetShenHeActivity s = launch(SetShenHeActivity.class, i.putExtra("Type", "1").putExtra("Mid", "7003")
				.putExtra("Name", "").putExtra("LinkMan", "").putExtra("ShenQingLiYou", "").putExtra("Remark", ""));
		type(s, R.id.shenhe_et_psw, tradePassword);
		click(s, R.id.shenhe_agree);
		return toast();
	}

	@Test
	public void tradeAndPayPasswordsChangeWithSmsCode() {
		login("dfadmin", "123456");
		SafeActivity s = launch(SafeActivity.class);
		click(s, R.id.code);
		safeSubmit(s, server.lastSmsCode("13800000001"), "111111", "333333", "333333");
		assertEquals("交易密码设置成功", toast());
		// After the change, the old trade password is refused and the new one accepted.
		assertEquals("交易密码错误", approve("111111"));
		assertEquals("已通过审核", approve("333333"));
		// Switching to the pay type reuses the same fields; with issame clicked, empty new fields
		// are accepted.
		click(s, R.id.type_zhifu);
		click(s, R.id.code);
		s.findViewById(R.id.issame).performClick();
		safeSubmit(s, server.lastSmsCode("13800000001"), "222222", "", "");
		assertEquals("支付密码设置成功", toast());
		click(s, R.id.code);
		s.findViewById(R.id.issame).performClick();
		safeSubmit(s, server.lastSmsCode("13800000001"), "222222", "5", "5");
		// The original used in the first, successful change is refused the second time, so that
		// change took effect.
		assertEquals("原支付密码错误", toast());
	}

	@Test
	public void safeFilterPassStopsBadInput() {
		// Without a saved user, the code request gets the server's login message.
		click(launch(SafeActivity.class), R.id.code); // no saved user: the server asks for a login
		assertEquals("请先登录", toast());
		login("dfadmin", "123456");
		SafeActivity s = launch(SafeActivity.class);
		// The checks run in order: empty code, mismatched new passwords, then empty new password.
		safeSubmit(s, "", "111111", "333333", "333333");
		assertEquals("验证码不能为空", toast());
		safeSubmit(s, "123456", "111111", "333333", "333334");
		assertEquals("两次密码不一样", toast());
		safeSubmit(s, "123456", "111111", "", "");
		assertEquals("请输入新密码", toast());
		// The trade password is still 111111, so none of the refused submits reached the server.
		assertEquals("已通过审核", approve("111111"));
	}
}
