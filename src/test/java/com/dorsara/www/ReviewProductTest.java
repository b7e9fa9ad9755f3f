package com.dorsara.www;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.www.activity.HomeActivity;
import com.dorsara.www.activity.MemberShenHeActivity;
import com.dorsara.www.activity.ProductManagerActivity;
import com.dorsara.www.activity.SetShenHeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Member review (MemberShenHeActivity, SetShenHeActivity) and product maintenance by the zone owner. */
public class ReviewProductTest extends AppTestBase {
	private static final String YH = "远航预应力材料有限公司";

	private static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The texts of each row as the list draws it, header left out. */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			rows.add(text(lv.getAdapter().getView(i, null, lv)));
		}
		return rows;
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row (list position, header counted) whose text holds s; tapped when tap is set. */
	private static View row(ListView lv, String s, boolean tap) {
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row).contains(s)) {
				if (tap) {
					lv.performItemClick(row, i, i);
					idle();
				}
				return row;
			}
		}
		throw new AssertionError("no row with " + s + " in " + rows(lv));
	}

	private static SetShenHeActivity open(MemberShenHeActivity a) {
		row(list(a, R.id.membershenhe_listview), YH, true);
		return follow(a, SetShenHeActivity.class);
	}

	@Test
	public void approvedApplicationMovesToApprovedTab() {
		login("dfadmin", "123456");
		MemberShenHeActivity a = launch(MemberShenHeActivity.class);
		assertEquals(1, rows(list(a, R.id.membershenhe_listview)).size());
		SetShenHeActivity s = open(a);
		assertEquals("待审核", text(s, R.id.shenhe_status));
		assertEquals(YH, text(s, R.id.shenhe_name));
		assertEquals("陈涛", text(s, R.id.shenhe_linkman));
		assertEquals("025-77777003", text(s, R.id.shenhe_tel));
		assertTrue(text(s, R.id.shenhe_liyou).startsWith("新建预应力构件厂"));
		type(s, R.id.shenhe_et_remark, "资料齐全，同意");
		type(s, R.id.shenhe_et_psw, "111111");
		click(s, R.id.shenhe_agree);
		assertEquals("已通过审核", toast());
		assertTrue(s.isFinishing());

		click(a, R.id.shenhe_yishenhe);
		SetShenHeActivity done = open(a);
		assertEquals("已审核", text(done, R.id.shenhe_status));
		assertEquals("资料齐全，同意", text(done, R.id.shenhe_remark));
		assertEquals(View.GONE, done.findViewById(R.id.shenhe_opt).getVisibility());
		click(a, R.id.shenhe_daishenhe);
		assertEquals(List.of(), rows(list(a, R.id.membershenhe_listview)));
	}

	@Test
	public void wrongOrNoTradePasswordKeepsApplicationThenRefusalMovesIt() {
		login("dfadmin", "123456");
		MemberShenHeActivity a = launch(MemberShenHeActivity.class);
		SetShenHeActivity s = open(a);
		click(s, R.id.shenhe_refuse);
		assertEquals("请输入交易密码", toast());
		type(s, R.id.shenhe_et_psw, "123123");
		click(s, R.id.shenhe_agree);
		assertEquals("交易密码错误", toast());
		assertFalse(s.isFinishing());

		type(s, R.id.shenhe_et_remark, "资料不全");
		type(s, R.id.shenhe_et_psw, "111111");
		click(s, R.id.shenhe_refuse);
		assertEquals("已拒绝该申请", toast());
		assertTrue(s.isFinishing());
		click(a, R.id.shenhe_yijujue);
		assertEquals(2, rows(list(a, R.id.membershenhe_listview)).size());
		assertEquals("已拒绝", text(open(a), R.id.shenhe_status));
		click(a, R.id.shenhe_yishenhe);
		assertFalse(rows(list(a, R.id.membershenhe_listview)).toString().contains(YH));
	}

	@Test
	public void newPriceAndDeletedProductShowInOnlineTrade() {
		login("dfadmin", "123456");
		ProductManagerActivity p = launch(ProductManagerActivity.class);
		ListView lv = list(p, R.id.productmanager_listview);
		assertEquals(7, rows(lv).size());
		row(lv, "6200", true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("当前价格:6200元", ((TextView) d.findViewById(R.id.core_warning_msg)).getText().toString());
		((TextView) d.findViewById(R.id.core_warning_input)).setText("6350.5");
		click(d.findViewById(R.id.core_warning_sure));
		assertEquals("价格修改成功", toast());
		assertFalse(d.isShowing());
		row(lv, "6350.5", false);

		// the swipe menu's only item, as a tap on it calls the listener
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(lv, "铠装钢丝", false)).getChildAt(1);
		click(menu.getChildAt(0));
		Dialog psw = ShadowDialog.getLatestDialog();
		((TextView) psw.findViewById(R.id.psw)).setText("111111");
		click(psw.findViewById(R.id.psw_sure));
		assertEquals("删除成功", toast());
		assertEquals(6, rows(lv).size());
		assertFalse(rows(lv).toString().contains("铠装钢丝"));

		HomeActivity h = launch(HomeActivity.class);
		String shown = rows(list(h, R.id.zaixianjiaoyi_listview)).toString();
		assertTrue(shown, shown.contains("单价：6350.5") && !shown.contains("单价：6200"));
		assertFalse(shown.contains("铠装钢丝"));
		assertTrue(shown.contains("镀锌钢丝"));
	}

	@Test
	public void emptyOrMalformedPriceIsRefusedAndNothingSent() {
		login("dfadmin", "123456");
		ProductManagerActivity p = launch(ProductManagerActivity.class);
		ListView lv = list(p, R.id.productmanager_listview);
		row(lv, "6200", true);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView input = (TextView) d.findViewById(R.id.core_warning_input);
		// a request sent would bring the server's message or 价格修改成功 as the latest toast
		input.setText("  ");
		click(d.findViewById(R.id.core_warning_sure));
		assertEquals("请输入新价格", toast());
		input.setText("6千");
		click(d.findViewById(R.id.core_warning_sure));
		assertEquals("价格格式不正确", toast());
		assertTrue(d.isShowing());
		click(d.findViewById(R.id.core_warning_cancel));
		assertFalse(d.isShowing());
		row(list(launch(ProductManagerActivity.class), R.id.productmanager_listview), "6200", false);
	}
}
