/*
 * Robolectric tests drive the order screens against the server the app talks to, logging in as
 * different members and opening order detail activities by order id. Helpers open a screen with
 * the "ddid" extra and read the newest step row of the in-progress screen. They also fill the
 * password dialogs that the submit and step buttons raise, and walk a step through
 * SFH_JieSuan_DetailActivity by handing its result back to the caller by hand. Several tests
 * depend on server state changed earlier in the same test, such as one member confirming an order
 * before another member opens it.
 */
package com.dorsara.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 订单管理: the lists, negotiation of an unconfirmed order, the steps of one in progress, its pages. */
public class OrdersTest extends AppTestBase {

	/**
	 * The in-progress screen also gets status "2", the same extra the order list passes when it
	 * opens a row, as the list test checks; other screens get only the order id.
	 */
	private static <T extends Activity> T open(Class<T> type, String ddid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ddid", ddid);
		return launch(type, type == OrderDetailOpt_WeiWanChengActivity.class ? i.putExtra("status", "2") : i);
	}

	/**
	 * Step rows are appended to ll_orderInfo in order, so the last child is the current step; this
	 * assumes at least one step row has been built.
	 */
	private static View lastStep(Activity a) {
		ViewGroup steps = a.findViewById(R.id.ll_orderInfo);
		return steps.getChildAt(steps.getChildCount() - 1);
	}

	/**
	 * Trimmed so padding around the step text does not break the exact string comparisons in the
	 * tests.
	 */
	private static String step(Activity a) {
		return ((TextView) lastStep(a).findViewById(R.id.orderinfo)).getText().toString().trim();
	}

	/**
	 * Searches only the most recently shown dialog, so it must be called right after the click
	 * that opened the dialog wanted.
	 */
	private static View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/**
	 * The order's product rows are the children of res_add; index 0 is the first product.
	 */
	private static View row(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.res_add)).getChildAt(i);
	}

	/** Submit on the unconfirmed order screen, password dialog, sure. */
	private static void confirm(Activity a, String password) {
		// Submit opens the password dialog; the password is typed into it and psw_sure sends the
		// confirmation.
		click(a, R.id.submit);
		((TextView) inDialog(R.id.psw)).setText(password);
		click(inDialog(R.id.psw_sure));
	}

	/** In-progress step through the status dialog (sure or 退回). */
	private static void statusDialog(Activity a, String password, int button) {
		// The sure button sits inside the current step's row, not on the screen, so it is found
		// through lastStep; the button argument then picks sure or the send-back button in the
		// dialog.
		click(lastStep(a).findViewById(R.id.order_sure));
		((TextView) inDialog(R.id.status_psw)).setText(password);
		click(inDialog(button));
	}

	/** Step through SFH_JieSuan_DetailActivity: its psw, a button, its result handed back. */
	private static void sfhPage(Activity a, String password, int button, String shipped, String date) {
		click(lastStep(a).findViewById(R.id.order_sure));
		// The step opens the settlement page instead of changing the order in place; the started
		// intent is taken from the shadow so the page can be launched by hand with the same
		// extras, res included.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(SFH_JieSuan_DetailActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(started.getStringExtra("res"));
		SFH_JieSuan_DetailActivity page = launch(SFH_JieSuan_DetailActivity.class, started);
		// A null shipped quantity leaves the page as loaded; only the first product row's quantity
		// is ever changed.
		if (shipped != null) {
			((TextView) ((ViewGroup) page.findViewById(R.id.ll_resdetail)).getChildAt(0).findViewById(R.id.ShuLiang))
					.setText(shipped);
		}
		if (date != null) {
			type(page, R.id.date, date);
		}
		leaveAndReturn(page); // what was entered stays
		type(page, R.id.psw, password);
		click(page, button);
		assertTrue(page.isFinishing());
		// Robolectric does not deliver activity results by itself, so the page's result code and
		// intent are fed back to the calling screen, and idle lets the reload it triggers finish
		// before the step is read.
		shadowOf(a).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idle();
	}

	private static ListView list(Activity home) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter includes the header
		// row at position 0.
		return ((PullToRefreshListView) home.findViewById(R.id.orderguanli_listview)).getRefreshableView();
	}

	private static List<String> shownOrders(Activity home) {
		ListView list = list(home);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only JSONObject items count, so the header row is left out; ids keep the adapter's
			// order, which the list test checks exactly.
			if (list.getAdapter().getItem(i) instanceof JSONObject o) {
				ids.add(o.optString("id"));
			}
		}
		return ids;
	}

	@Test
	public void eachListShowsTheMembersOrdersAndOpensTheirScreen() {
		login("hdadmin", "123456");
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.dingdanguanli);
		// The first tab shows two orders for this member; the next taps switch tabs on the same
		// screen and reload the list.
		assertEquals(List.of("5002", "5001"), shownOrders(home));
		click(home, R.id.dingdan_weiwancheng);
		assertEquals(List.of("5024", "5023", "5022", "5020", "5019", "5018", "5016", "5015", "5014", "5012", "5011"),
				shownOrders(home));
		list(home).performItemClick(null, 11, 11); // header first: the last row, 5011
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderDetailOpt_WeiWanChengActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("5011", opened.getStringExtra("ddid"));
		// The status extra is what open() mimics when it launches the in-progress screen directly.
		assertEquals("2", opened.getStringExtra("status"));
		click(home, R.id.dingdan_yiwancheng);
		assertEquals(List.of("5031"), shownOrders(home));
	}

	@Test
	public void sellerChangesPriceThenBuyerAcceptsAndOrderGoesInProgress() {
		login("dfadmin", "123456");
		// The first login edits the price through the row's input dialog, and the row must show
		// the new value before confirming.
		OrderDetailOpt_WeiQueRenActivity seller = open(OrderDetailOpt_WeiQueRenActivity.class, "5001");
		TextView price = row(seller, 0).findViewById(R.id.Price);
		assertEquals("6200", price.getText().toString());
		click(price);
		((TextView) inDialog(R.id.core_warning_input)).setText("6100");
		click(inDialog(R.id.core_warning_sure));
		assertEquals("6100", price.getText().toString());
		// The advance percent accepts a decimal such as 12.5 when this screen confirms.
		type(seller, R.id.YuFuKuanPercent, "12.5");
		confirm(seller, "111111");
		assertEquals("订单确认成功", toast());
		assertTrue(seller.isFinishing());

		// Switching login in the same test makes the next screens act for the other party, who
		// must see the edited 6100 and still have submit visible; once both have confirmed, the
		// order opens as in progress at its first step.
		login("hdadmin", "123456");
		OrderDetailOpt_WeiQueRenActivity buyer = open(OrderDetailOpt_WeiQueRenActivity.class, "5001");
		assertEquals("6100", ((TextView) row(buyer, 0).findViewById(R.id.Price)).getText().toString());
		assertEquals(View.VISIBLE, buyer.findViewById(R.id.submit).getVisibility());
		confirm(buyer, "111111");
		assertEquals("订单确认成功", toast());
		assertEquals("等待买家支付预付款", step(open(OrderDetailOpt_WeiWanChengActivity.class, "5001")));
	}

	@Test
	public void buyerPaysTheAdvanceThroughTheStatusDialog() {
		login("hdadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity a = open(OrderDetailOpt_WeiWanChengActivity.class, "5011");
		assertEquals("等待买家支付预付款", step(a));
		// 222222 is accepted here, while the wrong-password test shows 111111 refused in this same
		// dialog, so the status dialog checks a different password from the submit dialog.
		statusDialog(a, "222222", R.id.status_sure);
		assertEquals("操作成功", toast());
		assertEquals("等待卖家确认收到预付款", step(a));
	}

	@Test
	public void sellerShipsThroughTheSettlementPage() {
		login("dfadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity a = open(OrderDetailOpt_WeiWanChengActivity.class, "5016");
		assertEquals("等待卖家发货", step(a));
		// The first row is set to 11.5 before sending, and the total read after the reload must
		// come out as 19.5.
		sfhPage(a, "111111", R.id.update_sure, "11.5", null);
		assertEquals("操作成功", toast());
		assertEquals("等待买家收货", step(a));
		assertEquals("19.5", ((TextView) a.findViewById(R.id.TotalShuLiang)).getText().toString());
	}

	@Test
	public void buyerConfirmsReceiptWithItsDateThroughTheSettlementPage() {
		login("hxadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity a = open(OrderDetailOpt_WeiWanChengActivity.class, "5017");
		assertEquals("等待买家收货", step(a));
		sfhPage(a, "111111", R.id.update_sure, null, "2025-06-03");
		assertEquals("操作成功", toast());
		assertEquals("等待卖家结算", step(a));
		// The completed step is now second to last, under the new current step, and its text must
		// carry the date typed on the settlement page.
		ViewGroup steps = a.findViewById(R.id.ll_orderInfo);
		String done = ((TextView) steps.getChildAt(steps.getChildCount() - 2).findViewById(R.id.orderinfo)).getText()
				.toString();
		assertTrue(done, done.contains("买家已收货") && done.contains("收货日期:2025-06-03"));
	}

	@Test
	public void contractAndDeliveryNotePagesLoad() throws Exception {
		login("hdadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity a = open(OrderDetailOpt_WeiWanChengActivity.class, "5015");
		// Both menu items open HTMLActivity; each URL must name its own action.
		assertTrue(page(a, R.id.hetong).contains("action=ZoneAppGetHeTongInfo"));
		assertTrue(page(a, R.id.fahuodan).contains("action=ZoneAppGetFaTiHuoDanInfo"));
	}

	/** Opt menu → the item → HTMLActivity; returns the URL its WebView loads, checked to serve the order. */
	private static String page(Activity a, int item) throws Exception {
		// The opt button shows a popup, and the item is found in that popup's content view rather
		// than in the activity.
		click(a, R.id.opt);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
		HTMLActivity html = follow(a, HTMLActivity.class);
		String url = shadowOf((WebView) html.findViewById(R.id.webView_product)).getLastLoadedUrl();
		// The URL must point at the local server and carry this order's id; it is then really
		// fetched, and the body must contain the expected marker string.
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("DDId=5015"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("DF2025052815"));
		}
		return url;
	}

	@Test
	public void emptiedRequiredFieldIsNamedAndNothingIsSent() {
		login("hdadmin", "123456");
		OrderDetailOpt_WeiQueRenActivity a = open(OrderDetailOpt_WeiQueRenActivity.class, "5002");
		// A single space is refused like an empty field, so the screen trims before checking.
		type(a, R.id.QualityStandard, " ");
		confirm(a, "111111");
		assertEquals("质量标准不能为空", toast());
		TextView qty = row(a, 0).findViewById(R.id.wqr_ShuLiang);
		type(a, R.id.QualityStandard, "GB/T 5224");
		// The quality field is fixed first so the next failure can only come from the emptied
		// quantity.
		qty.setText("");
		confirm(a, "111111");
		assertEquals("数量不能为空", toast());
		click(row(a, 0).findViewById(R.id.Price));
		// Pressing sure on the price dialog without typing is refused, and the screen stays open.
		click(inDialog(R.id.core_warning_sure));
		assertEquals("请输入价格", toast());
		assertFalse(a.isFinishing());
		// Reopening reads the order from the server again; quantity 30 and a visible submit show
		// that none of the failed tries changed it.
		OrderDetailOpt_WeiQueRenActivity again = open(OrderDetailOpt_WeiQueRenActivity.class, "5002");
		assertEquals("30", ((TextView) row(again, 0).findViewById(R.id.wqr_ShuLiang)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.submit).getVisibility());
	}

	@Test
	public void wrongPasswordGetsServerMessageAndOrderStays() {
		login("dfadmin", "123456");
		OrderDetailOpt_WeiQueRenActivity a = open(OrderDetailOpt_WeiQueRenActivity.class, "5001");
		// A wrong trade password gets the server's own message, and reopening shows the order
		// still unconfirmed.
		confirm(a, "000000");
		assertEquals("交易密码错误", toast());
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, open(OrderDetailOpt_WeiQueRenActivity.class, "5001").findViewById(R.id.submit)
				.getVisibility());
		login("hdadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity b = open(OrderDetailOpt_WeiWanChengActivity.class, "5011");
		statusDialog(b, "111111", R.id.status_sure); // the trade password where the pay password is asked
		assertEquals("支付密码错误", toast());
		// The order is reopened so that the step is read from the server, not from the screen that
		// got the error.
		assertEquals("等待买家支付预付款", step(open(OrderDetailOpt_WeiWanChengActivity.class, "5011")));
	}

	@Test
	public void stepSentBackMovesTheOrderBack() {
		login("hdadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity a = open(OrderDetailOpt_WeiWanChengActivity.class, "5019");
		assertEquals("等待买家确认结算", step(a));
		// The send-back button on the settlement page moves the order to the step before it.
		sfhPage(a, "111111", R.id.update_tuihui, null, null);
		assertEquals("已退回上一步", toast());
		assertEquals("等待卖家结算", step(a));
		login("hxadmin", "123456");
		OrderDetailOpt_WeiWanChengActivity b = open(OrderDetailOpt_WeiWanChengActivity.class, "5025");
		assertEquals("等待买家确认收到发票", step(b));
		// The status dialog's send-back button does the same for steps that have no settlement
		// page.
		statusDialog(b, "111111", R.id.status_tuihui);
		assertEquals("已退回上一步", toast());
		assertEquals("等待卖家开具发票", step(b));
	}
}
