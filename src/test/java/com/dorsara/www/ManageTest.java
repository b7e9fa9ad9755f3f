/*
 * End-to-end tests of the management screens against the stub server: delivery ware rows,
 * sub-accounts and customer assignments. Each test logs in as a stub user, drives activities
 * through typed text and clicks, and confirms with the trade password when a prompt appears. It
 * then checks toasts and rows through text(), which flattens visible text with "|" after each
 * TextView. Lists are usually read from a fresh launch to see what the server stored.
 */
package com.dorsara.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsara.www.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Delivery wares, sub-accounts and zone customers. */
public class ManageTest extends AppTestBase {

	/** The texts a view shows, list rows included (built from the list's adapter). */
	static String text(View v) {
		// GONE and INVISIBLE views both contribute nothing, so shows() sees only what the user
		// could see.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each TextView adds its text and "|", so a row whose layout holds TextViews "X" then "Y"
		// yields "X|Y|". This lets assertions check adjacent fields in order.
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// Rows are built fresh through getView with no convertView, so every adapter row
				// is included, not only those on screen.
				b.append(text(a.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static void shows(View v, String s) {
		String t = text(v);
		// The message is the whole flattened text, so a failure shows what was actually displayed.
		assertTrue(t, t.contains(s));
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real ListView, and positions and getCount include
		// its header rows, as in the 1 + 2 below.
		return ((PullToRefreshSwipeListView) a.findViewById(id)).getRefreshableView();
	}

	static void tapRow(ListView l, int position) {
		// No row view is passed; the position also serves as the id.
		l.performItemClick(null, position, position);
		idle();
	}

	/** Types the password into the prompt now showing and confirms it. */
	static void password(String p) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Asserting the prompt is showing makes a missing password step fail here, not at a later
		// toast check.
		assertTrue(d.isShowing());
		((TextView) d.findViewById(R.id.psw)).setText(p);
		click(d.findViewById(R.id.psw_sure));
	}

	/**
	 * kv holds key and value pairs in turn, so ("flag", "mainflag") puts flag=mainflag; an odd
	 * count would index past the end.
	 */
	static Intent extras(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2) {
			i.putExtra(kv[k], kv[k + 1]);
		}
		return i;
	}

	/** Taps the delete item of a ware row's swipe menu (position counts the header row). */
	static void swipeDelete(ListView l, int position) {
		// getChildAt counts only attached children, so the first visible position is subtracted.
		// Child 1 of the row, and its child 0, are the menu and the delete item.
		ViewGroup row = (ViewGroup) l.getChildAt(position - l.getFirstVisiblePosition());
		click(((ViewGroup) row.getChildAt(1)).getChildAt(0));
	}

	/** HomeActivity with its More page open and the given row tapped. */
	static HomeActivity more(int row) {
		// A new HomeActivity is launched on every call, so no earlier navigation carries over.
		HomeActivity h = launch(HomeActivity.class);
		click(h, R.id.gengduo);
		click(h, row);
		return h;
	}

	@Test
	public void waresAddEditDelete() {
		login("hdadmin", "123456");
		JiaoHuoDiZhiActivity a = follow(more(R.id.jiaohuodizhi), JiaoHuoDiZhiActivity.class);
		ListView l = list(a, R.id.cangku);
		// Three rows before adding, header included.
		assertEquals(3, l.getCount());
		shows(l, "上海|");

		click(a, R.id.tianjiajiaohuodi);
		type(a, R.id.jiaohuodi_city, "苏州");
		type(a, R.id.jiaohuodi_address, "苏州市工业园区星湖街1号");
		click(a, R.id.jiaohuodi_default);
		click(a, R.id.jiaohuodi_save);
		assertEquals("保存成功", toast());
		l = list(a, R.id.cangku);
		assertEquals(4, l.getCount());
		String shown = text(l);
		assertTrue(shown, shown.contains("苏州|苏州市工业园区星湖街1号|默认|"));
		// The flattened text ends with "|", so split keeps every piece. "a默认|b|" gives 2 pieces,
		// meaning 1 occurrence; 2 occurrences would mean the earlier default was not cleared.
		assertEquals(1, shown.split("默认").length - 1);

		// Position 3 is the row just added. Tapping it loads it into the form, so the save below
		// updates it and the count stays 4.
		tapRow(l, 3);
		assertEquals("苏州", ((TextView) a.findViewById(R.id.jiaohuodi_city)).getText().toString());
		type(a, R.id.jiaohuodi_address, "苏州市吴中区宝带路8号");
		click(a, R.id.jiaohuodi_save);
		l = list(a, R.id.cangku);
		assertEquals(4, l.getCount());
		shows(l, "苏州|苏州市吴中区宝带路8号|");

		swipeDelete(l, 3);
		// This stub's trade password for these accounts; the delete test shows a wrong one being
		// refused.
		password("111111");
		assertEquals("删除成功", toast());
		l = list(a, R.id.cangku);
		assertEquals(3, l.getCount());
		assertFalse(text(l).contains("苏州"));
	}

	@Test
	public void subAccountsAddAndEdit() {
		login("dfadmin", "123456");
		// For a main account this More row opens the sub-account list, while a sub-account gets
		// its own edit form (see subAccountEditsItself).
		ZiZhangHaoActivity z = follow(more(R.id.zizhanghaoguanli), ZiZhangHaoActivity.class);
		shows(z.findViewById(R.id.zizhanghao_list), "dfsales|姓名:|张丽|手机:|13800000002|");

		click(z, R.id.opt);
		AddZiZhangHaoActivity add = follow(z, AddZiZhangHaoActivity.class);
		type(add, R.id.zusername, "dfsales2");
		type(add, R.id.zname, "陈红");
		type(add, R.id.zphone, "13800000009");
		type(add, R.id.zpwd, "654321");
		click(add, R.id.zsubmit);
		password("111111");
		assertEquals("子账号添加成功", toast());
		// The form closes itself after a successful add.
		assertTrue(add.isFinishing());
		// Relaunching with flag=mainflag reloads the list from the server.
		z = launch(ZiZhangHaoActivity.class, extras(ZiZhangHaoActivity.class, "flag", "mainflag"));
		shows(z.findViewById(R.id.zizhanghao_list), "dfsales2|姓名:|陈红|手机:|13800000009|");

		// Row 0 is the account that existed before, as the name read back from the form shows.
		tapRow((ListView) z.findViewById(R.id.zizhanghao_list), 0);
		AddZiZhangHaoActivity edit = follow(z, AddZiZhangHaoActivity.class);
		assertEquals("张丽", ((TextView) edit.findViewById(R.id.zname)).getText().toString());
		type(edit, R.id.zname, "张丽华");
		click(edit, R.id.zsubmit);
		password("111111");
		assertEquals("修改成功", toast());
		z = launch(ZiZhangHaoActivity.class, extras(ZiZhangHaoActivity.class, "flag", "mainflag"));
		shows(z.findViewById(R.id.zizhanghao_list), "dfsales|姓名:|张丽华|手机:|13800000002|");
		// the new account logs in with its password; the edited one kept its own
		login("dfsales2", "654321");
		// saved() holds the user stored by the latest login, so the mobile number shows which
		// account got in.
		assertEquals("13800000009", saved().getUser().getMobileNumber());
		login("dfsales", "123456");
		assertEquals("13800000002", saved().getUser().getMobileNumber());
	}

	@Test
	public void subAccountEditsItself() {
		login("dfsales", "123456");
		// For a sub-account the same More row goes straight to its own form.
		AddZiZhangHaoActivity a = follow(more(R.id.zizhanghaoguanli), AddZiZhangHaoActivity.class);
		assertEquals("dfsales", ((TextView) a.findViewById(R.id.zusername)).getText().toString());
		assertEquals("张丽", ((TextView) a.findViewById(R.id.zname)).getText().toString());
		type(a, R.id.zphone, "13800000012");
		click(a, R.id.zsubmit);
		password("111111");
		assertEquals("修改成功", toast());
		login("dfadmin", "123456");
		// The main account's list reflects the phone number the sub-account changed.
		ZiZhangHaoActivity z = launch(ZiZhangHaoActivity.class, extras(ZiZhangHaoActivity.class, "flag", "mainflag"));
		shows(z.findViewById(R.id.zizhanghao_list), "dfsales|姓名:|张丽|手机:|13800000012|");
	}

	static KeHuEditActivity openCustomer(int position) {
		KeHuManagerActivity m = launch(KeHuManagerActivity.class);
		tapRow(list(m, R.id.kehumanagerlist_listview), position);
		return follow(m, KeHuEditActivity.class);
	}

	static void customerShows(String s) {
		shows(list(launch(KeHuManagerActivity.class), R.id.kehumanagerlist_listview), s);
	}

	@Test
	public void customerPaymentAndRepresentative() {
		login("dfadmin", "123456");
		// Each customerShows call launches a new manager screen, so it reads current server data.
		customerShows("宏达桥梁工程有限公司|联系人：李明    电话：");
		customerShows("恒信建材贸易有限公司|联系人：周华    电话：");
		// Position 0 is the header, so 2 is the second customer.
		KeHuEditActivity e = openCustomer(2);
		assertEquals("恒信建材贸易有限公司", ((TextView) e.findViewById(R.id.ed_gongsiquancheng1)).getText().toString());
		assertEquals(R.id.radioxiankuan, ((RadioGroup) e.findViewById(R.id.FuKuanFangShi)).getCheckedRadioButtonId());
		CompoundButton rep = (CompoundButton) e.findViewById(R.id.ismanage);
		assertEquals("张丽", rep.getText().toString());
		assertFalse(rep.isChecked());
		click(rep);
		leaveAndReturn(e); // the rows are loaded again, the choice kept
		rep = (CompoundButton) e.findViewById(R.id.ismanage);
		// Still one row after the reload, so returning did not add rows twice.
		assertEquals(1, ((ViewGroup) e.findViewById(R.id.kehueditlist)).getChildCount());
		assertTrue(rep.isChecked());
		click(e, R.id.radioxianhuo);
		click(e, R.id.submit);
		password("111111");
		assertEquals("保存成功", toast());
		assertTrue(e.isFinishing());
		// The list now shows the representative chosen before the save.
		customerShows("恒信建材贸易有限公司|联系人：周华    电话：0551-66667002|交易代表：张丽|");
		e = openCustomer(2);
		// Reopening shows both the payment choice and the representative kept by the server.
		assertEquals(R.id.radioxianhuo, ((RadioGroup) e.findViewById(R.id.FuKuanFangShi)).getCheckedRadioButtonId());
		assertTrue(((CompoundButton) e.findViewById(R.id.ismanage)).isChecked());
	}

	@Test
	public void customerListNeedsALoginAndEndsAtItsLastPage() throws Exception {
		// Without a login, the screen finishes in create and shows the nolevel string; only
		// create() is run, so no later lifecycle step is needed.
		assertTrue(Robolectric.buildActivity(KeHuManagerActivity.class).create().get().isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nolevel), toast());
		login("dfadmin", "123456");
		KeHuManagerActivity m = launch(KeHuManagerActivity.class);
		ListView l = list(m, R.id.kehumanagerlist_listview);
		assertEquals(1 + 2, l.getCount()); // every customer on the first page
		Method pull = PullToRefreshBase.class.getDeclaredMethod("startRefresh", boolean.class);
		pull.setAccessible(true);
		pull.invoke(m.findViewById(R.id.kehumanagerlist_listview), false); // pull up
		// Moving the clock one second runs the delayed work the refresh posted, which a plain
		// idle() would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(m.getString(R.string.arrive_buttom), toast());
		// The count is unchanged, so nothing was appended past the last page.
		assertEquals(1 + 2, l.getCount());
	}

	@Test
	public void subAccountTakesCustomerOver() {
		login("dfsales", "123456");
		KeHuEditActivity e = openCustomer(1);
		// The sub-account gets no action buttons for the first customer.
		assertEquals(View.GONE, e.findViewById(R.id.ll_button).getVisibility());
		e = openCustomer(2);
		// The second customer has no representative, so the rows are hidden and the button offers
		// a takeover.
		assertEquals("无", ((TextView) e.findViewById(R.id.managername)).getText().toString());
		assertEquals(View.GONE, e.findViewById(R.id.kehueditlist).getVisibility());
		assertEquals("接管", ((TextView) e.findViewById(R.id.submit)).getText().toString());
		click(e, R.id.submit);
		password("111111");
		assertEquals("接管成功", toast());
		customerShows("恒信建材贸易有限公司|联系人：周华    电话：0551-66667002|交易代表：张丽|");
	}

	@Test
	public void subAccountFormRefusesMissingOrChineseFields() {
		login("dfadmin", "123456");
		AddZiZhangHaoActivity a = launch(AddZiZhangHaoActivity.class,
				extras(AddZiZhangHaoActivity.class, "flag", "mainflag", "tag", "tag_add"));
		// Each case lists username, real name, phone, login password and the expected toast. The
		// Chinese-name check comes first, even with every field filled. A password of one space
		// counts as empty, and a three-digit phone passes these checks.
		String[][] cases = { { "张三", "王五", "138", "654321", "用户名不能为中文" },
				{ "", "王五", "138", "654321", "用户名没有填写" }, { "ww", "", "138", "654321", "真实姓名没有填写" },
				{ "ww", "王五", "", "654321", "手机号码没有填写" }, { "ww", "王五", "138", " ", "登录密码没有填写" } };
		for (String[] c : cases) {
			type(a, R.id.zusername, c[0]);
			type(a, R.id.zname, c[1]);
			type(a, R.id.zphone, c[2]);
			type(a, R.id.zpwd, c[3]);
			click(a, R.id.zsubmit);
			assertEquals(c[4], toast());
			// No password prompt appears, so nothing reaches the server.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		ZiZhangHaoActivity z = launch(ZiZhangHaoActivity.class, extras(ZiZhangHaoActivity.class, "flag", "mainflag"));
		// Only the one existing sub-account is listed, so no case was saved.
		assertEquals(1, ((ListView) z.findViewById(R.id.zizhanghao_list)).getCount());
	}

	@Test
	public void wareDeleteNeedsTradePasswordAndMainAccount() {
		login("hdadmin", "123456");
		swipeDelete(list(launch(JiaoHuoDiZhiActivity.class), R.id.cangku), 2);
		password("000000");
		// A wrong trade password is refused with this toast.
		assertEquals("交易密码错误", toast());
		JiaoHuoDiZhiActivity a = launch(JiaoHuoDiZhiActivity.class);
		// The row count is unchanged after the refused delete.
		assertEquals(3, list(a, R.id.cangku).getCount());

		// A non-main account sees the rows, but adding is hidden. Tapping or deleting shows
		// nozhulevel2 and opens neither the form nor a password prompt.
		login("hdbuyer", "123456");
		a = launch(JiaoHuoDiZhiActivity.class);
		ListView l = list(a, R.id.cangku);
		assertEquals(3, l.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tianjiajiaohuodi).getVisibility());
		String no = a.getString(R.string.nozhulevel2);
		tapRow(l, 1);
		assertEquals(no, toast());
		assertNull(a.findViewById(R.id.jiaohuodi_save));
		swipeDelete(l, 1);
		assertEquals(no, toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
