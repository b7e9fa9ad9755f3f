package com.dorsara.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsara.www.activity.*;
import com.dorsara.www.fragment.AddJiaoHuoDiFragment;
import com.dorsara.www.fragment.MyJiaoHuoDiMangerFragment;
import com.dorsara.www.fragment.ZaiXianJiaoYiFragment;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.SharedPreUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 13: start, login, the More page's rows, account info, about, back. */
public class StartLoginTest extends AppTestBase {
	private static final String JIEKOUWENTI = "接口出问题了";

	@Test
	public void homeListsProductsAndOrdersTabAsksLogin() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		idle();
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		ListView list = products(home);
		assertEquals(1 + 7, list.getCount()); // the pull-to-refresh header and the seed's 7 products
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("镀锌钢丝 单价：7200 公称直径：5.0 强度级别：1670 锌层重量：300", texts(row, R.id.product_pinming,
				R.id.product_price, R.id.product_dim, R.id.product_mpa, R.id.product_xinceng));
		// logged out: a product and the order tab ask for login
		list.performItemClick(row, 4, 4);
		assertStarted(home, LoginActivity.class);
		click(home, R.id.dingdanguanli);
		assertStarted(home, LoginActivity.class);
		// back from login without logging in: the product tab again
		c.pause().resume();
		idle();
		assertTrue(((RadioButton) home.findViewById(R.id.zaixianjiaoyi)).isChecked());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.main_content) instanceof ZaiXianJiaoYiFragment);
	}

	@Test
	public void rightPasswordSavesLoginAndMorePageShowsOwnerRows() {
		LoginActivity login = login("dfadmin", "123456");
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		PermanentSavedObject saved = saved();
		assertNotNull(saved.getGuid());
		User u = saved.getUser();
		assertEquals("101 东方钢丝制品有限公司 1 1 1 6624", u.getUid() + " " + u.getComName() + " " + u.getIsMain()
				+ " " + u.getIsHshj() + " " + u.getIsHshjMember() + " " + u.getHshjMid());
		assertEquals("safemanager chanpinweihu kehuguanli huiyuanshenhe", moreRows());
	}

	@Test
	public void morePageRowsFollowTheUsersFlags() {
		assertEquals("", moreRows());
		login("hdadmin", "123456");
		assertEquals("2 1", saved().getUser().getIsHshj() + " " + saved().getUser().getIsHshjMember());
		assertEquals("safemanager", moreRows());
		login("dfsales", "123456");
		assertEquals("kehuguanli", moreRows());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndSavesNothing() {
		LoginActivity login = login("dfadmin", "654321");
		assertEquals("用户名或密码错误", toast());
		assertNull(saved());
		assertFalse(login.isFinishing());
		login("", "123456");
		assertEquals("请输入用户名", toast());
		login("dfadmin", "");
		assertEquals("请输入密码", toast());
		assertNull(saved());
	}

	@Test
	public void expiredAccountStillNeedsLogin() {
		LoginActivity login = login("jcadmin", "123456");
		assertEquals("账号已过期，请联系专区管理员", toast());
		assertNull(saved());
		assertFalse(login.isFinishing());
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.dingdanguanli);
		assertStarted(home, LoginActivity.class);
	}

	@Test
	public void savedLoginHoldsUntilItsExpiry() {
		login("dfadmin", "123456");
		assertFalse(needsLogin(LocalDate.now().toString())); // a date alone holds to the day's end
		assertTrue(needsLogin(LocalDate.now().minusDays(1).toString()));
		assertTrue(needsLogin("")); // no date: expired
	}

	@Test
	public void noReplyShowsJiekouwenti() {
		stopServer();
		HomeActivity home = launch(HomeActivity.class);
		assertEquals(JIEKOUWENTI, toast());
		assertEquals(1, products(home).getCount());
		LoginActivity login = login("dfadmin", "123456");
		assertEquals(JIEKOUWENTI, toast());
		assertNull(saved());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithoutZoneFlagsReplySavesNothing() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.username, "dfadmin");
		type(login, R.id.psw, "123456");
		login.findViewById(R.id.tv_login).performClick(); // the login reply is in, not yet handled
		stopServer();
		idle();
		assertEquals(JIEKOUWENTI, toast());
		assertNull(saved());
		assertFalse(login.isFinishing());
	}

	@Test
	public void accountInfoAndAboutFromMorePageAndBackClosesThem() {
		login("dfsales", "123456");
		HomeActivity home = more();
		click(home, R.id.zhanghaoguanli);
		AccountInfoActivity info = follow(home, AccountInfoActivity.class);
		assertEquals("dfsales 张丽 东方钢丝制品有限公司 13800000002 2030-12-31 子账号 王建国 0510-88886624 13800000001",
				texts(info.getWindow().getDecorView(), R.id.info_username, R.id.info_truename, R.id.info_company,
						R.id.info_mobile, R.id.info_expiredate, R.id.info_ismain, R.id.info_adminname,
						R.id.info_adminphone, R.id.info_adminmobile));
		back(info);
		assertTrue(info.isFinishing());
		click(home, R.id.about);
		AboutActivity about = follow(home, AboutActivity.class);
		assertEquals("钢丝交易专区 版本号:1.0", texts(about.getWindow().getDecorView(), R.id.about_name, R.id.about_version));
		back(about);
		assertTrue(about.isFinishing());
	}

	@Test
	public void backPopsFragmentBeforeClosingScreen() {
		login("dfadmin", "123456");
		JiaoHuoDiZhiActivity wares = launch(JiaoHuoDiZhiActivity.class);
		ListView list = refreshable(wares.findViewById(R.id.cangku));
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(wares.getFragmentManager().findFragmentById(R.id.cangku_content) instanceof AddJiaoHuoDiFragment);
		back(wares);
		assertFalse(wares.isFinishing());
		assertTrue(wares.getFragmentManager().findFragmentById(R.id.cangku_content) instanceof MyJiaoHuoDiMangerFragment);
		back(wares);
		assertTrue(wares.isFinishing());
	}

	private static void stopServer() {
		server.stop();
		server = null;
	}

	/** The title bar's back; the task list names a as its top screen, as a device reports it. */
	private static void back(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(List.of(task));
		click(a, R.id.back);
	}

	private static boolean needsLogin(String expiry) {
		PermanentSavedObject p = saved();
		p.getUser().setExpireDate(expiry);
		SharedPreUtil.newInstance(RuntimeEnvironment.getApplication()).saveInfo(p, "info_user");
		return launch(AccountInfoActivity.class).isFinishing();
	}

	private static HomeActivity more() {
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.gengduo);
		return home;
	}

	/** The More page's rows that depend on the user's flags, those shown. */
	private static String moreRows() {
		HomeActivity home = more();
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.safemanager, R.id.chanpinweihu, R.id.kehuguanli, R.id.huiyuanshenhe }) {
			if (home.findViewById(id).getVisibility() == View.VISIBLE) {
				b.append(b.length() > 0 ? " " : "").append(home.getResources().getResourceEntryName(id));
			}
		}
		return b.toString();
	}

	private static ListView products(HomeActivity home) {
		return refreshable(home.findViewById(R.id.zaixianjiaoyi_listview));
	}

	private static ListView refreshable(View v) {
		return (ListView) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	private static void assertStarted(Activity from, Class<?> type) {
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String texts(View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(b.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
		}
		return b.toString();
	}
}
