/*
 * Robolectric tests of ordering from the product list cover the main path: a member taps a
 * product, CaiGouAcitivity opens as a form prefilled from that product, and submitting creates an
 * order that the order management list then shows. Helpers log in before launching HomeActivity,
 * type the fields the form leaves empty, and reopen the order list to count its rows, header
 * included. Other tests cover saving the form as a periodic purchase and refilling from it,
 * carrying filled rows to another product, validation messages, which members may order, and the
 * URLs loaded by the product and company pages.
 */
package com.dorsara.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.activity.CaiGouAcitivity;
import com.dorsara.www.activity.HTMLActivity;
import com.dorsara.www.activity.HomeActivity;
import com.dorsara.www.tools.PropertiesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Purchases (在线交易 → form → order, periodic purchases) and the zone's web pages. */
public class PurchaseTest extends AppTestBase {

	/**
	 * Formats a resource string with arguments, so expected messages such as nulltips with a field
	 * name are built exactly as the app builds them.
	 */
	private static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the decor view so one view-based helper serves both whole screens and adapter
	 * rows.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Idle runs the work the click posted, such as starting the form or refilling it, before the
	 * caller asserts.
	 */
	private static void tap(ListView lv, int position) {
		lv.performItemClick(null, position, position);
		idle();
	}

	private static HomeActivity home(String user) {
		// Login comes first so the home screen loads for that member.
		login(user, "123456");
		return launch(HomeActivity.class);
	}

	/** Taps a product in 在线交易 (position counts the header row) and opens the form. */
	private static CaiGouAcitivity form(HomeActivity home, int position) {
		tap(list(home, R.id.zaixianjiaoyi_listview), position);
		// follow picks up the activity that the tap started and launches it.
		return follow(home, CaiGouAcitivity.class);
	}

	/** Types what the product row (specs as hints) and the form leave empty. */
	private static void fill(Activity a) {
		// The specs appear only as hints, so the fields are still empty and must be typed for
		// validation to pass.
		type(a, R.id.Dim, "5.0");
		type(a, R.id.MPa, "1670");
		type(a, R.id.XinCengWeight, "0");
		type(a, R.id.ShuLiang, "10");
		type(a, R.id.QualityStandard, "GB/T 5223");
		type(a, R.id.XiangGuanZhengShu, "ISO9001");
		type(a, R.id.FuJiaTiaoKuan, "无");
		type(a, R.id.SignAddress, "上海");
	}

	/** The unconfirmed order list (订单管理, first tab), header row included. */
	private static ListView orders() {
		// A fresh HomeActivity reloads the list from the server on each call; the count includes
		// the header, so 3 means two orders.
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.dingdanguanli);
		return list(home, R.id.orderguanli_listview);
	}

	@Test
	public void productFormOrdersAndSavesAPeriodicPurchaseThatRefillsIt() {
		HomeActivity home = home("hdadmin");
		// Position 1 is the first product after the header row.
		CaiGouAcitivity a = form(home, 1);
		// Product 301 as the row, default choices, the zone's default delivery ware.
		assertEquals("光面钢丝", text(a, R.id.Name));
		assertEquals("5.0", ((TextView) a.findViewById(R.id.Dim)).getHint().toString());
		assertEquals("6200", text(a, R.id.Price));
		assertEquals("盘卷", text(a, R.id.BaoZhuangFangShi));
		assertEquals("100", text(a, R.id.YuFuKuanPercent));
		assertEquals("无锡", text(a, R.id.WareId));
		assertEquals("无锡市惠山区钢城路18号东方钢丝一号库", text(a, R.id.jiaogedizhi));
		fill(a);
		click(a, R.id.submit);
		assertEquals(str(R.string.dingdanshengchengchenggong), toast());
		assertTrue(a.isFinishing());
		ListView o = orders();
		// Four rows are the header, the two orders already listed and the new one.
		assertEquals(4, o.getAdapter().getCount());
		View row = o.getAdapter().getView(1, null, o);
		// The total is the typed quantity 10 times the price 6200, giving 62000.00.
		assertEquals("总金额：62000.00元", text(row, R.id.order_money));

		a = form(home, 1);
		fill(a);
		type(a, R.id.ShuLiang, "12");
		// Save asks for a name in an input dialog, and that name labels the periodic purchase in
		// the later list.
		click(a, R.id.save);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.core_warning_input)).setText("月度光面钢丝");
		click(d.findViewById(R.id.core_warning_sure));
		assertEquals(str(R.string.savechenggong), toast());

		a = form(home, 1);
		click(a, R.id.dingqicaigou);
		ListView dq = list(a, R.id.dingqilist_listview);
		// Row 1 of the periodic list is the first after its header and must be the purchase just
		// saved.
		assertEquals(3, dq.getAdapter().getCount());
		assertEquals("月度光面钢丝", text(dq.getAdapter().getView(1, null, dq), R.id.core_dingqi_name));
		tap(dq, 1);
		assertEquals("光面钢丝", text(a, R.id.Name));
		assertEquals("5.0", text(a, R.id.Dim));
		// Every value comes back from the saved purchase, including the quantity 12 that replaced
		// the one fill typed.
		assertEquals("12", text(a, R.id.ShuLiang));
		assertEquals("GB/T 5223", text(a, R.id.QualityStandard));
		assertEquals("上海", text(a, R.id.SignAddress));
		assertEquals("无锡", text(a, R.id.WareId));
	}

	@Test
	public void butongCarriesTheFormToTheNextProduct() {
		CaiGouAcitivity a = form(home("hdadmin"), 1);
		fill(a);
		click(a, R.id.opt);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The butong item closes the popup and starts HomeActivity, from which the next product is
		// tapped.
		click(menu.getContentView().findViewById(R.id.butong));
		assertFalse(menu.isShowing());
		a = form(follow(a, HomeActivity.class), 4);
		ViewGroup rows = a.findViewById(R.id.res_add);
		// The new product takes the first row, and the row filled before is carried below it with
		// its values.
		assertEquals(2, rows.getChildCount());
		assertEquals("镀锌钢丝", text(rows.getChildAt(0), R.id.Name));
		assertEquals("光面钢丝", text(rows.getChildAt(1), R.id.Name));
		assertEquals("5.0", text(rows.getChildAt(1), R.id.Dim));
		assertEquals("10", text(rows.getChildAt(1), R.id.ShuLiang));
		assertEquals("GB/T 5223", text(a, R.id.QualityStandard));
	}

	@Test
	public void emptyRequiredFieldIsNamedAndTheAdvanceIsCappedAt100() {
		CaiGouAcitivity a = form(home("hdadmin"), 1);
		click(a, R.id.submit);
		// An empty form reports only the first empty required field; each later submit names the
		// next field left empty.
		assertEquals(str(R.string.nulltips, str(R.string.gongchenzhijing3)), toast());
		fill(a);
		type(a, R.id.ShuLiang, "");
		click(a, R.id.submit);
		assertEquals(str(R.string.nulltips, str(R.string.shuliang2)), toast());
		type(a, R.id.ShuLiang, "10");
		// A lone space counts as empty.
		type(a, R.id.QualityStandard, " ");
		click(a, R.id.submit);
		assertEquals(str(R.string.nulltips, str(R.string.zhiliangbiaozhun2)), toast());
		type(a, R.id.QualityStandard, "GB/T 5223");
		// Arbitration makes its city required.
		click(((RadioGroup) a.findViewById(R.id.ZhengYiJieJueFangShi)).getChildAt(0));
		click(a, R.id.submit);
		assertEquals(str(R.string.nulltips, str(R.string.zhongcaichengshi2)), toast());
		type(a, R.id.ZhongCaiCity, "上海");
		// A lone "." counts as an empty percent rather than a number.
		type(a, R.id.YuFuKuanPercent, ".");
		click(a, R.id.submit);
		assertEquals(str(R.string.nulltips, str(R.string.yufukuanbili2)), toast());
		// 100.5 is refused with the cap message while 100 is accepted, so the cap includes 100.
		type(a, R.id.YuFuKuanPercent, "100.5");
		click(a, R.id.submit);
		assertEquals(str(R.string.yufukuanpec_tips), toast());
		assertFalse(a.isFinishing());
		// Still three rows, header included, so no order was sent by the refused submits.
		assertEquals(3, orders().getAdapter().getCount());
		type(a, R.id.YuFuKuanPercent, "100");
		click(a, R.id.submit);
		assertEquals(str(R.string.dingdanshengchengchenggong), toast());
	}

	@Test
	public void onlyZoneCustomersMayOrder() {
		// Each member is refused with a different message, and the form stays open.
		CaiGouAcitivity a = form(home("yhadmin"), 1);
		fill(a);
		click(a, R.id.submit);
		assertEquals(str(R.string.bunengfabu2), toast());
		a = form(home("dfadmin"), 1);
		fill(a);
		click(a, R.id.submit);
		assertEquals("只有专区会员才能下单", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void productPagesAndCompanyIntroductionLoadTheServersUrls() {
		// The product and company pages are expected under the base URL read from the app's
		// properties.
		String base = PropertiesUtils.newInstance(RuntimeEnvironment.getApplication()).getProperty("URLDEV2");
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.chanpinjieshao);
		ListView lv = home.findViewById(R.id.chanpin_listview);
		// Row 1 is the first product after the header; tapping it opens a page whose path ends in
		// 2.html.
		assertEquals("磷化钢丝", text(lv.getAdapter().getView(1, null, lv), R.id.chanpin_name));
		lv.performItemClick(null, 1, 1);
		HTMLActivity page = follow(home, HTMLActivity.class);
		WebView web = page.findViewById(R.id.webView_product);
		assertEquals(base + "web/product/2.html", shadowOf(web).getLastLoadedUrl());
		click(home, R.id.gongsijieshao);
		// The company page loads in the home screen's own WebView, not in a new activity.
		web = home.findViewById(R.id.webView_gongsijianjie);
		assertEquals(base + "web/company.html", shadowOf(web).getLastLoadedUrl());
	}
}
