/*
 * Tests the connecting screen, which sends the home Wi-Fi credentials to a device, waits for the
 * device to answer, registers it with the cloud and stores it locally, while a progress ring
 * advances on its own thread. Before each test the cloud state is reset, user 1001 is logged in,
 * the device host is set to loopback and the static found-device maps are cleared. After each test
 * the screen's loops are stopped before it is destroyed, any devices are stopped and the database
 * is reset. The static helpers here are also used by the other test classes.
 */
package com.veldelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldelia.android.StandIns;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.search_device.WifiService;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;
import com.veldelia.stubs.device.EasyLinkDevice;
import com.veldelia.stubs.device.GatewaySoftAp;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VeldeLiaConnectionTest {
	private static final String GATEWAY = "6037型智能网关";
	private static CloudServer cloud;
	private EasyLinkDevice device;
	private ActivityController<VeldeLiaConnection> controller;
	private GatewaySoftAp softAp;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void login() throws Exception {
		cloud.state().reload();
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("userid", 1001).putString("token", "").commit();
		System.setProperty("veldelia.device.host", "127.0.0.1");
		VeldeLiaConstants.findedDevicesList.clear();
		VeldeLiaConstants.findedDevicesSocketList.clear();
	}

	@After
	public void stopDevices() throws Exception {
		if (controller != null) {
			// Clearing continueRunning before destroy lets the screen's background loops end, so
			// they do not keep running into later tests.
			ReflectionHelpers.setField(controller.get(), "continueRunning", false);
			controller.destroy();
		}
		if (device != null) {
			device.stop();
		}
		if (softAp != null) {
			softAp.stop();
		}
		System.clearProperty("veldelia.easylink.device");
		// Resetting the database keeps stored() from finding devices registered by earlier tests.
		StandIns.resetDatabase();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone is on the Wi-Fi network ssid. */
	static void joined(String ssid) {
		// Connectivity reports a connected Wi-Fi network, and WifiManager reports the given SSID
		// as its connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop polls up to 200 times, 50 ms apart, for about 10 seconds, idling the main
		// looper each round so posted UI work runs. The final assert fails if the time runs out.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void device(String di, String mac) throws Exception {
		device = new EasyLinkDevice(new JSONObject().put("MAC", mac).put("DI", di));
		System.setProperty("veldelia.easylink.device", "127.0.0.1:" + device.start(0));
	}

	private VeldeLiaConnection connect(String type) {
		joined("HomeNet");
		// The extras carry the network, password, room and device type that the add screen passes.
		// ipAddr is given as 0.
		controller = Robolectric.buildActivity(VeldeLiaConnection.class, new Intent().putExtra("ssid", "HomeNet")
				.putExtra("wifipsd", "homepw").putExtra("position", "客厅").putExtra("ipAddr", 0)
				.putExtra("currentType", type)).setup();
		return controller.get();
	}

	private static int progress(Activity conn) {
		// This reads the ring view's private mProgress field, which reaches 100 when the ring
		// completes.
		return ReflectionHelpers.getField(conn.findViewById(R.id.circleProgressbar), "mProgress");
	}

	private static CloudState.Call added() {
		return added(cloud);
	}

	static CloudState.Call added(CloudServer cloud) {
		// Returns the first addEquipment call in the cloud's log, or null if there has been none.
		for (CloudState.Call call : cloud.state().log()) {
			if (call.op.equals("addEquipment")) {
				return call;
			}
		}
		return null;
	}

	private static boolean stored(String devId) {
		// Returns true only if the local database has a row for user 1001 with this device id.
		return new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(MyApplication.getInstance())).query("1001", devId) != null;
	}

	/** Cuts short the sleeps of the screen's threads declared as `where` (class or method name) until done. */
	private static void hurry(String where, Callable<Boolean> done) throws Exception {
		// Runs up to 5000 rounds. Each round interrupts every sleeping thread whose class has the
		// simple name where, or whose anonymous class is declared in a method named where. It then
		// waits 2 ms and advances the main looper by one second, so timed steps finish without
		// waiting in real time.
		for (int i = 0; i < 5000 && !done.call(); i++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Method m = t.getClass().getEnclosingMethod();
				if ((t.getClass().getSimpleName().equals(where) || m != null && m.getName().equals(where))
						&& t.getState() == Thread.State.TIMED_WAITING) {
					t.interrupt();
				}
			}
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertTrue(done.call());
	}

	@Test
	public void easyLinkRegistersTheAnsweringDevice() throws Exception {
		device("050000000009", "C8:93:46:00:00:09");
		// The port is read back so the device can be stopped now and started again at the same
		// address.
		int port = Integer.parseInt(System.getProperty("veldelia.easylink.device").split(":")[1]);
		device.stop();
		Activity conn = connect("丙烷气体探测器");
		device.start(port); // switched on once the screen is up: it answers while the ring runs and the main looper waits
		// Waits up to about 5 seconds, in 10 ms steps, for the ring to reach 100.
		for (int i = 0; i < 500 && progress(conn) != 100; i++) {
			Thread.sleep(10);
		}
		// The ring threads declared in showCircleBar are interrupted and joined for up to 3
		// seconds, so they end before the assertions.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Method m = t.getClass().getEnclosingMethod();
			if (m != null && m.getName().equals("showCircleBar")) {
				t.interrupt();
				t.join(3000);
			}
		}
		assertEquals(100, progress(conn));
		waitFor(() -> text(conn, R.id.tv_wait).equals("连接成功") && added() != null && stored("050000000009"));
		assertTrue(shown(conn, R.id.btn_complete));
		assertEquals("1", added().reply);
		assertEquals("丙烷气体探测器", added().params.get("devType"));
		assertEquals("客厅", added().params.get("location"));
		assertEquals("C8:93:46:00:00:09", added().params.get("mac"));
		waitFor(() -> device.reply != null);
		// The device was answered with an HTTP 200 whose body is "{ }".
		assertTrue(device.reply.startsWith("HTTP/1.1 200 OK") && device.reply.endsWith("{ }"));
		// No Wi-Fi lock is held once the device has been handled.
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());

		conn.findViewById(R.id.btn_complete).performClick();
		waitFor(conn::isFinishing);
		// 33 is the result code for a completed connection, the code on which the add screen
		// finishes.
		assertEquals(33, shadowOf(conn).getResultCode());
	}

	@Test
	public void deviceOfAnotherUserIsRefused() throws Exception {
		device("070000000001", "C8:93:46:00:00:07");
		connect("一氧化碳气体探测器");
		waitFor(() -> "设备已被添加，需所有者删除后才能添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stored("070000000001"));
	}

	@Test
	public void noAnswerFailsRetryStartsAgainCancelStops() throws Exception {
		Activity conn = connect("甲烷气体探测器");
		// No device is listening, so the attempt fails. hurry cuts the ring's sleeps so the
		// failure text appears quickly.
		hurry("showCircleBar", () -> text(conn, R.id.tv_wait).equals("连接失败，请重试"));
		assertTrue(shown(conn, R.id.img_fail) && shown(conn, R.id.btn_again));

		// The device starts only after the failure, so only the retry can reach it.
		device("040000000009", "C8:93:46:00:00:0A");
		conn.findViewById(R.id.btn_again).performClick();
		assertEquals("连接中，请等待", text(conn, R.id.tv_wait));
		assertTrue(shown(conn, R.id.btn_cancel) && shown(conn, R.id.circleProgressbar));
		waitFor(() -> stored("040000000009"));
	}

	@Test
	public void lockIsReleasedWhateverTypeAnswers() throws Exception {
		device("100000000003", "C8:93:46:00:00:0C");
		connect("依爱无线中继器");
		waitFor(() -> stored("100000000003"));
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());
	}

	@Test
	public void cancelReleasesTheLock() throws Exception {
		Activity conn = connect("甲烷气体探测器");
		waitFor(() -> progress(conn) > 1);
		// The screen holds one Wi-Fi lock while it is connecting.
		assertEquals(1, shadowOf(wifi()).getActiveLockCount());
		conn.findViewById(R.id.btn_cancel).performClick();
		assertTrue(conn.isFinishing());
		// 32 is the result code on cancel, and the lock is released with it.
		assertEquals(32, shadowOf(conn).getResultCode());
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());
	}

	@Test
	public void backAnswersAndClosesPendingDevices() throws Exception {
		Activity conn = connect("甲烷气体探测器");
		// A server socket and a client socket on loopback form a pending device connection. The
		// accepted end is stored in the maps as the app stores found devices.
		try (ServerSocket server = new ServerSocket(0); Socket pending = new Socket("127.0.0.1", server.getLocalPort())) {
			VeldeLiaConstants.findedDevicesList.put("C8:93:46:00:00:0B", "{}");
			VeldeLiaConstants.findedDevicesSocketList.put("C8:93:46:00:00:0B", server.accept());
			assertEquals(1, shadowOf(wifi()).getActiveLockCount());
			conn.onBackPressed();
			assertTrue(conn.isFinishing());
			byte[] answer = new byte[8];
			// On back, the stored JSON "{}", two bytes, is written to each pending socket, which
			// is then closed, so the next read returns -1.
			assertEquals(2, pending.getInputStream().read(answer));
			assertEquals("{}", new String(answer, 0, 2));
			assertEquals(-1, pending.getInputStream().read());
		}
		assertTrue(VeldeLiaConstants.findedDevicesList.isEmpty() && VeldeLiaConstants.findedDevicesSocketList.isEmpty());
		ReflectionHelpers.setField(conn, "continueRunning", false);
		// The controller is cleared after the teardown here, so stopDevices does not destroy the
		// screen a second time.
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());
	}

	private static void runWifiService(int status) throws Exception {
		Application app = app();
		// Robolectric only records started services, so the test waits for the screen's intent,
		// checks its status extra and runs WifiService by hand.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(status, intent.getIntExtra("status", -1));
		Robolectric.buildService(WifiService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void gatewayGetsHomeWifiThroughItsAccessPointAndIsFoundByMdns() throws Exception {
		// The gateway's access point listens on a free port published as the device port, and an
		// EasyLink device answers for the same MAC.
		softAp = new GatewaySoftAp("C8:93:46:00:00:10");
		System.setProperty("veldelia.device.port", String.valueOf(softAp.start(0)));
		device("100000000002", "C8:93:46:00:00:10");
		VeldeLiaHomePage home = Robolectric.buildActivity(VeldeLiaHomePage.class).setup().get();
		home.findViewById(R.id.btn_devicecenter_add).performClick();
		// Item 7 of the home page's add dialog selects the gateway type. Services recorded during
		// that step are cleared so runWifiService sees only the connecting screen's.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		shadowOf(app()).clearStartedServices();
		String ap = app().getString(R.string.gateway_ap);
		// The scan lists the gateway's access point by its string-resource name, so the screen can
		// find and join it.
		shadowOf(wifi()).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance(ap, "02:00:00:00:00:10", "[ESS]", -40, 2412)));
		Activity conn = connect(GATEWAY);
		runWifiService(0);
		joined(ap);
		// The service is run once before joining the access point with status 0, and again with
		// status 2 after joining it.
		runWifiService(2);
		waitFor(() -> ("已链接到" + ap).equals(ShadowToast.getTextOfLatestToast()));
		// The sleeps of SendThread are cut short until the access point has received an SSID.
		hurry("SendThread", () -> softAp.ssid != null);
		joined("HomeNet");
		// The phone is back on the home network, and the service runs again with status 2.
		runWifiService(2);
		assertEquals("HomeNet", softAp.ssid);
		assertEquals("homepw", softAp.password);
		waitFor(() -> progress(conn) == 100 && stored("100000000002"));
		assertEquals(GATEWAY, added().params.get("devType"));
		// Two seconds of looper time let the delayed success text and button appear.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("连接成功", text(conn, R.id.tv_wait));
		assertTrue(shown(conn, R.id.btn_complete));
	}

	@Test
	public void typesFromTheDeviceId() {
		VeldeLiaConnection conn = new VeldeLiaConnection();
		// Each entry is a two-digit prefix followed by its expected type. For "99", substring(2)
		// is "", so an unknown prefix must yield an empty type.
		String[] types = { "02依爱无线中继器", "03多功能感烟探测器", "04甲烷气体探测器", "05丙烷气体探测器", "06氢气气体探测器",
				"07一氧化碳气体探测器", "10" + GATEWAY, "99" };
		for (String type : types) {
			assertEquals(type.substring(2), ReflectionHelpers.callInstanceMethod(conn, "getCurrentType",
					ReflectionHelpers.ClassParameter.from(String.class, type.substring(0, 2) + "0000000001")));
		}
		assertEquals("依爱无线中继器", ReflectionHelpers.callInstanceMethod(conn, "getCurrentType",
				ReflectionHelpers.ClassParameter.from(String.class, "000000000000")));
		// The di field stays "" after getCurrentType has been called directly.
		assertEquals("", ReflectionHelpers.getField(conn, "di"));
	}
}
