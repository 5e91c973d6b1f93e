/*
 * Robolectric tests of the login, registration and home screens against a CloudServer that is
 * started once per class and reloaded before each test. After each test the cached database helper
 * is cleared, because Robolectric gives each test a new database file. waitFor handles background
 * network calls by alternating real sleeps with main-looper idling; the tests then check toasts,
 * the private config preferences, the local database and the intents the screens start.
 */
package com.veldelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.veldelia.android.StandIns;
import com.veldelia.android.activity.register.RegisterActivity;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.utils.CheckPasswordUtil;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.stubs.cloud.CloudServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static CloudServer cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void reset() throws Exception {
		// Reloading server state keeps the accounts, devices and flags changed by one test out of
		// the next.
		cloud.state().reload();
	}

	@After
	public void resetDatabase() throws Exception {
		// Without this, the helper singleton would keep pointing at the previous test's database.
		StandIns.resetDatabase();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds of 50 ms, about 10 s of wall time, each giving background threads
		// time and then running main-looper tasks due in that window; the final assert fails the
		// test if the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	private static SharedPreferences config() {
		// The same private "config" file that MyApplication.SpUtil reads the user name from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static VeldeLiaWelcome login(String account, String password) {
		// Builds a fresh welcome activity for each call; the click starts the login, and the
		// caller waits for the outcome.
		VeldeLiaWelcome welcome = Robolectric.buildActivity(VeldeLiaWelcome.class).setup().get();
		((EditText) welcome.findViewById(R.id.et_welcome_account)).setText(account);
		((EditText) welcome.findViewById(R.id.et_welcome_password)).setText(password);
		welcome.findViewById(R.id.btn_welcome_login).performClick();
		return welcome;
	}

	@Test
	public void loginRefusesEmptyAndWrongThenStoresTheUserAndOpensHome() throws Exception {
		// An empty password is rejected at once, so the toast is checked without waiting.
		login("demo", "");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

		final VeldeLiaWelcome wrong = login("demo", "nope");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no user id; 0 is the default returned when the key is absent.
		assertEquals(0, config().getLong("userid", 0));

		final VeldeLiaWelcome welcome = login("demo", "Demo@2024");
		waitFor(() -> welcome.isFinishing());
		assertEquals(1001, config().getLong("userid", 0));
		assertEquals("demo", config().getString("username", null));
		// The stored password is the SHA-256 hex digest from CheckPasswordUtil, not the typed
		// text.
		assertEquals(CheckPasswordUtil.digest("Demo@2024"), config().getString("password", null));
		assertFalse(config().getString("token", "").isEmpty());
		// isUserExist gives 1 for the user row written to the local database by the login.
		assertEquals(1, new UserInfoDaoImpl(VeldeliaDBHelper.getInstance(welcome)).isUserExist(1001));
		assertEquals(VeldeLiaHomePage.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// With the user now stored, a second welcome screen finishes at once and forwards to the
		// home page.
		VeldeLiaWelcome again = Robolectric.buildActivity(VeldeLiaWelcome.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(VeldeLiaHomePage.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationCreatesAFreeAccountAndRefusesATakenOne() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.reg_et_phone)).setText("13700000000");
		((EditText) register.findViewById(R.id.reg_setAccount)).setText("newuser");
		((EditText) register.findViewById(R.id.reg_setpwd_et_pwd)).setText("abc123");
		((EditText) register.findViewById(R.id.reg_setpwd_et_repwd)).setText("abc124");
		register.findViewById(R.id.reg_btn_next).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.reg_setpwd_et_pwd)).setText("abc12");
		// The two fields still differ here, so getting the length toast shows that the length rule
		// is checked before the match.
		register.findViewById(R.id.reg_btn_next).performClick();
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.reg_setpwd_et_pwd)).setText("abc124");
		// Now abc124 matches the repeated field and has six characters, so registration goes
		// through to the server.
		register.findViewById(R.id.reg_btn_next).performClick();
		waitFor(() -> register.isFinishing());
		long userId = config().getLong("userid", 0);
		// The new account's id must be above 1002; the demo account logs in as 1001.
		assertTrue(userId > 1002);
		assertEquals("newuser", config().getString("username", null));
		assertEquals(1, new UserInfoDaoImpl(VeldeliaDBHelper.getInstance(register)).isUserExist(userId));
		Intent home = shadowOf(register).getNextStartedActivity();
		assertEquals(VeldeLiaHomePage.class.getName(), home.getComponent().getClassName());
		String token = config().getString("token", "");
		// Using the new account's token, uploading a one-byte portrait returns 1, and the user
		// info then names the uploaded file.
		assertEquals(1, VeldeLiaWebServiceUtil.uploadPortrait(token, Base64.encode(new byte[] { 1 }), "newuser.png"));
		assertTrue(VeldeLiaWebServiceUtil.getUserInfo(token, userId).contains("newuser.png"));

		// This registration uses an account name the server already holds, so it is refused and
		// the screen stays open.
		final RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) taken.findViewById(R.id.reg_et_phone)).setText("13600000000");
		((EditText) taken.findViewById(R.id.reg_setAccount)).setText("friend");
		((EditText) taken.findViewById(R.id.reg_setpwd_et_pwd)).setText("abc123");
		((EditText) taken.findViewById(R.id.reg_setpwd_et_repwd)).setText("abc123");
		taken.findViewById(R.id.reg_btn_next).performClick();
		waitFor(() -> "账号不可用,请检查是否输入正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing());
	}

	private VeldeLiaHomePage openHome() {
		// Seeds the demo user with an empty token so the home page opens without a login; commit
		// writes synchronously, before the activity reads the preferences.
		config().edit().putLong("userid", 1001).putString("username", "demo").putString("token", "").commit();
		return Robolectric.buildActivity(VeldeLiaHomePage.class).setup().get();
	}

	@Test
	public void deviceTabListsTheCloudDevicesWithTheirUnreadAlarmsInTheBadge() throws Exception {
		// A stored unread alarm, which should appear as 1 on the first device row and in the
		// message badge.
		MyApplication.getInstance().getAlarmMessageDB().addMessage("1001",
				new AlarmMessage(1001, "030000000001", "卧室", "2026-12-01 10:00:00", "感烟 报警", true, false));
		final VeldeLiaHomePage home = openHome();
		final ListView list = (ListView) home.findViewById(R.id.lv_devicecenter_list);
		// The adapter fills asynchronously from the cloud, hence the wait for the demo account's
		// four devices.
		waitFor(() -> list.getAdapter().getCount() == 4);
		DeviceInfoDaoImpl dao = new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(home));
		assertEquals("丙烷气体探测器", dao.query("1001", "050000000001").getDevType());
		View repeaterRow = list.getAdapter().getView(0, null, list);
		assertEquals("依爱无线中继器", ((TextView) repeaterRow.findViewById(R.id.tv_devicecenter_name)).getText());
		assertEquals("1", ((TextView) repeaterRow.findViewById(R.id.tv_devicecenter_unread)).getText());
		// The badge is taken as the second child of the message icon's parent.
		BadgeView badge = (BadgeView) ((ViewGroup) home.findViewById(R.id.message_image_mine).getParent()).getChildAt(1);
		assertEquals(Integer.valueOf(1), badge.getBadgeCount());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// After a device is marked offline on the server, the refresh broadcast makes the page
		// fetch again, and the wait ends once the local row shows it offline.
		cloud.state().setOnline("050000000001", false);
		home.sendBroadcast(new Intent("com.veldelia.android.refresh"));
		waitFor(() -> dao.query("1001", "050000000001") != null && dao.query("1001", "050000000001").getIsOnline() == 0);
	}

	@Test
	public void homeShowsNewVersionAndNetworkLossAndExitsOnSecondBack() throws Exception {
		// Publishing version 2.0 on the server makes the home page show the dialog whose message
		// comes from UpdateManager.showNoticeDialog.
		cloud.state().publishVersion(2, "2.0");
		VeldeLiaHomePage home = openHome();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否立即下载更新？", shadowOf(dialog).getMessage());

		// The same action that NetworkStateService sends when no network is connected; idle runs
		// the receiver on the main looper.
		home.sendBroadcast(new Intent(MyApplication.ACTION_NET));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("说好的网络呢", ShadowToast.getTextOfLatestToast());

		// The first back press only warns with a toast; the second one finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void addDeviceAsksTheTypeAndOpensTheWifiPage() throws Exception {
		VeldeLiaHomePage home = openHome();
		home.findViewById(R.id.btn_devicecenter_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 7 of the type chooser; the page saves that type's name as currentType before
		// opening the device-adding screen.
		shadowOf(dialog).clickOnItem(7);
		assertEquals("6037型智能网关", config().getString("currentType", null));
		assertEquals(VeldeLiaDevicesAdd.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingADeviceOpensItsScreenAndADeletedDeviceLeavesTheList() throws Exception {
		// Two more devices on the server for user 1001 under the same MAC bring the list to six
		// rows, and they are rows 4 and 5.
		VeldeLiaWebServiceUtil.addEquipment("", 1001, "010000000009", "感烟探测器", "走廊", "C8:93:46:00:00:01");
		VeldeLiaWebServiceUtil.addEquipment("", 1001, "080000000009", "入侵探测器", "门口", "C8:93:46:00:00:01");
		final VeldeLiaHomePage home = openHome();
		final ListView list = (ListView) home.findViewById(R.id.lv_devicecenter_list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		for (int i = 4; i < 6; i++) {
			// performItemClick with a freshly built row runs the list's click listener without any
			// layout pass.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertTrue(intent.getComponent().getClassName().endsWith(i == 4 ? "RepeaterSmoke" : "RepeaterIntrusion"));
			// Only the row-4 device gets a repeaterType extra, "02"; row 5 gets none.
			assertEquals(i == 4 ? "02" : null, intent.getStringExtra("repeaterType"));
		}
		// For each row: the expected screen class suffix, then the fwVer and latestVer extras,
		// where null means the extra is absent.
		String[][] expected = { { "DevSettingActivity", null, null }, { "DeviceChartMainActivityMutil", "1.0.0", "1.0.0" },
				{ "DeviceOutputSingle", null, "1.0.0" }, { "DeviceChartMainActivitySingle", "1.0.2", "1.0.3" } };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertTrue(intent.getComponent().getClassName().endsWith(expected[i][0]));
			assertEquals(((com.veldelia.android.database.bean.DeviceListInfoBean) list.getAdapter().getItem(i)).getDevId(),
					intent.getStringExtra("devId"));
			assertEquals(expected[i][1], intent.getStringExtra("fwVer"));
			assertEquals(expected[i][2], intent.getStringExtra("latestVer"));
		}
		// After the device is deleted locally, calling the first fragment's onActivityResult with
		// 160 and 241 makes the list reload.
		new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(home)).deleteAlreadyExist("1001", "050000000001");
		home.getSupportFragmentManager().getFragments().get(0).onActivityResult(160, 241, null);
		// Six rows less the deleted device leave five.
		assertEquals(5, list.getAdapter().getCount());
	}
}
