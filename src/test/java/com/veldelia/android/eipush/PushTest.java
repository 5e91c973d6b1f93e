/*
 * Exercises the push pipeline. PushManager starts PushService, whose worker uploads the client id
 * and app version to the cloud server and subscribes to the user's topic on an MQTT broker.
 * Messages published there end up stored as alarms, notified, marked to ring a device or
 * rebroadcast as a refresh. The cloud server and broker start once for the class. Before each test
 * the cloud state is reloaded, the new-message counter is zeroed and user 1001 is logged in. After
 * each test the service is destroyed, the listeners are cleared and the database is reset. Several
 * tests bypass MQTT and send PushMsgReceiver its broadcast directly, to check decoding, scaling
 * and dropping rules.
 */
package com.veldelia.android.eipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veldelia.android.StandIns;
import com.veldelia.android.activity.VeldeLiaHomePage;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.TextUtils;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import io.moquette.broker.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The same string serves as the published payload and as the broadcast action the receiver
	 * re-emits.
	 */
	private static final String REFRESH = "com.veldelia.android.refresh";
	private static CloudServer cloud;
	private static Server broker;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first runService and reused afterwards, so later start intents reach the same
	 * service instance. It stays null in tests that never start the service, and reset skips it
	 * then.
	 */
	private ServiceController<PushService> service;

	@BeforeClass
	public static void startStandIns() throws Exception {
		cloud = StandIns.startCloud();
		broker = StandIns.startBroker();
	}

	@AfterClass
	public static void stopStandIns() {
		cloud.stop();
		broker.stopServer();
	}

	@Before
	public void login() throws Exception {
		cloud.state().reload();
		// mNewNum is static and feeds the notification's new-message count. Zeroing it keeps the
		// count at one in the alarm test's title.
		PushMsgReceiver.mNewNum = 0;
		// The username stored here appears in the notification title. The empty token is what the
		// service sends with its cloud calls.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("username", "demo")
				.putString("token", "").commit();
		setUser(1001);
	}

	private void setUser(long userId) {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("userid", userId).commit();
	}

	@After
	public void reset() throws Exception {
		if (service != null) {
			// The worker thread is captured before destroy, because the service instance is needed
			// to reach it. Joining for up to 5 seconds afterwards keeps this test's worker from
			// running into the next test.
			Thread worker = ReflectionHelpers.<Handler>getField(service.get(), "mWorker").getLooper().getThread();
			service.destroy();
			worker.join(5000);
		}
		// msgListeners is static, so registrations would otherwise carry into the next test.
		PushMsgReceiver.msgListeners.clear();
		StandIns.resetDatabase();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times, each time sleeping 50 ms and advancing the main looper 50 ms,
		// about 5 seconds in all. The final call is asserted so that a timeout fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	/** Runs the service's next recorded start intent and waits until its worker has done it. */
	private void runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		// The first start creates the service and delivers startId 1. Later starts reuse the same
		// controller with the new intent and startId 2.
		service = service == null ? Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1)
				: service.withIntent(intent).startCommand(0, 2);
		// Idling the worker's looper runs the queued start before this returns. Cloud replies can
		// still arrive later, which is why callers use waitFor.
		shadowOf(ReflectionHelpers.<Handler>getField(service.get(), "mWorker").getLooper()).idle();
	}

	/** Home page's start (PushManager.initialize), run until the client id and version are uploaded. */
	private void startService() throws Exception {
		PushManager.getInstance().initialize(app);
		runService();
		waitFor(() -> call("updateSoftVersion") != null);
	}

	/**
	 * Returns the first logged cloud call with this op, or null if none has been made yet.
	 */
	private static CloudState.Call call(String op) {
		for (CloudState.Call call : cloud.state().log()) {
			if (call.op.equals(op)) {
				return call;
			}
		}
		return null;
	}

	private static void publish(String text) throws Exception {
		// The broker URL comes from the veldelia.mqtt.url system property. The message goes to
		// user 1001's topic at QoS 1 and is not retained.
		MqttClient client = new MqttClient(System.getProperty("veldelia.mqtt.url"), "test", new MemoryPersistence());
		client.connect();
		client.publish(PushService.topicOf(1001), text.getBytes("UTF-8"), 1, false);
		client.disconnect();
		client.close();
	}

	private void receive(String payload, String charset) throws Exception {
		// Action 10001 with a byte payload is the message path into PushMsgReceiver. Encoding in
		// the given charset lets tests feed GBK as well as UTF-8 bytes.
		app.sendBroadcast(new Intent(app, PushMsgReceiver.class).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(charset)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an alarm JSON with a fixed device type and note. The stored message joins type and
	 * status with a space, and the notification text prefixes the note with a colon.
	 */
	private static String alarm(String devId, String status, String time, String value) {
		return "{\"devId\":\"" + devId + "\",\"devType\":\"感烟探测器\",\"devStatus\":\"" + status + "\",\"time\":\""
				+ time + "\",\"dataValue\":\"" + value + "\",\"note\":\"卧室\"}";
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static DeviceInfoDaoImpl devices() {
		return new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(MyApplication.getInstance()));
	}

	private static void addDevice(String devId, String mac, int rank) {
		DeviceListInfoBean bean = new DeviceListInfoBean();
		bean.setUserId("1001");
		bean.setDevId(devId);
		bean.setMacAddr(mac);
		bean.setRank(rank);
		bean.setIsSound("NO");
		devices().insert(bean);
	}

	/**
	 * Returns null until an alarm for that device is stored. Tests use this as the signal for both
	 * not yet arrived and dropped.
	 */
	private static AlarmMessage stored(String devId) {
		return MyApplication.getInstance().getAlarmMessageDB().queryByUserDev("1001", devId);
	}

	@Test
	public void startSubscribesTheUserAndUploadsTheClientIdAndVersion() throws Exception {
		startService();
		CloudState.Call upload = call("UpdataClientID");
		assertEquals("1001", upload.params.get("UserId"));
		assertEquals("android", upload.params.get("systemType"));
		assertEquals(app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("clientid", null),
				upload.params.get("clientid"));
		assertEquals("1001", call("updateSoftVersion").params.get("userId"));
		assertEquals("1", call("updateSoftVersion").params.get("Version"));
	}

	@Test
	public void publishedAlarmIsStoredNotifiedAndRingsTheDevice() throws Exception {
		// A rank 0 device starts with its sound flag at NO, so YES afterwards shows that the alarm
		// rang it.
		addDevice("030000000001", "C8:93:46:00:00:01", 0);
		startService();
		publish(alarm("030000000001", "报警", "2026-01-02 03:04:05", "0.5"));
		waitFor(() -> stored("030000000001") != null);
		AlarmMessage message = stored("030000000001");
		assertEquals("卧室", message.getNote());
		assertEquals("感烟探测器 报警", message.getMessage());
		assertEquals("2026-01-02 03:04:05", message.getTimeSamp());
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals("demo (1条新消息)", shadowOf(notification).getContentTitle().toString());
		assertEquals("卧室:感烟探测器 报警", shadowOf(notification).getContentText().toString());
		assertEquals("YES", devices().query("1001", "030000000001").getIsSound());
	}

	@Test
	public void publishedRefreshIsRebroadcastAndLogoutUnsubscribes() throws Exception {
		startService();
		publish(REFRESH);
		waitFor(() -> broadcastActions().contains(REFRESH));

		// Logging out sets userid 0 and requests an unsubscribe. The userid is restored to 1001
		// before publishing, so a dropped alarm proves the unsubscribe worked rather than that the
		// user was missing.
		setUser(0);
		PushManager.getInstance().actionUnSubscribe(app);
		runService();
		setUser(1001);
		publish(alarm("030000000001", "报警", "2026-01-02 03:04:05", "1"));
		// A fixed wait is used because a correct outcome produces nothing to poll for.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored("030000000001"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void systemBroadcastsRestartTheService() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new PushReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// a receiver that once saw the service running starts it again on the tick after it died
		PushReceiver receiver = new PushReceiver();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PushService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager's service list is what the receiver reads as the set of
		// running services.
		shadowOf(am).setServices(Collections.singletonList(running));
		receiver.onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		receiver.onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homePageCancelsTheAlarmNotification() throws Exception {
		receive(alarm("030000000001", "报警", "2026-01-02 03:04:05", "1"), "UTF-8");
		assertEquals(1, shadowOf(notifications()).size());
		// Opening the home page must cancel the alarm notification and zero the new-message
		// counter.
		Robolectric.buildActivity(VeldeLiaHomePage.class).setup();
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(0, PushMsgReceiver.mNewNum);
	}

	@Test
	public void gbkPayloadIsDecodedAndDataValueScaled() throws Exception {
		receive(alarm("030000000001", "报警", "2026-01-02 03:04:05", "0.5"), "GBK");
		// The GBK-encoded alarm with dataValue 0.5 is stored as 350. The later message with the
		// other status and 12.9 is stored as 12, with the fraction dropped.
		assertEquals("350", stored("030000000001").getDataValue());
		assertEquals("感烟探测器 报警", stored("030000000001").getMessage());
		receive(alarm("030000000001", "正常", "2026-01-02 03:04:06", "12.9"), "UTF-8");
		assertEquals("12", stored("030000000001").getDataValue());
	}

	@Test
	public void secondClassAlarmRingsItsRepeaterOrItself() throws Exception {
		// 080000000009 shares its MAC with the rank 1 device 020000000009. Its alarm rings that
		// device and leaves its own flag at NO. 080000000010 has no rank 1 device on its MAC, so
		// it rings itself.
		addDevice("020000000009", "C8:93:46:00:00:09", 1);
		addDevice("080000000009", "C8:93:46:00:00:09", 0);
		addDevice("080000000010", "C8:93:46:00:00:10", 0);
		receive(alarm("080000000009", "报警", "2026-01-02 03:04:05", "1"), "UTF-8");
		receive(alarm("080000000010", "报警", "2026-01-02 03:04:05", "1"), "UTF-8");
		assertEquals("YES", devices().query("1001", "020000000009").getIsSound());
		assertEquals("NO", devices().query("1001", "080000000009").getIsSound());
		assertEquals("YES", devices().query("1001", "080000000010").getIsSound());
	}

	@Test
	public void wrongTimeOrNoUserDropsTheMessage() throws Exception {
		// A time with slashes and no seconds is dropped. With user 0, the alarm, the refresh and
		// the client-id broadcast (action 10002) are all ignored, so the cloud log stays empty.
		receive(alarm("030000000001", "报警", "2026/01/02 03:04", "1"), "UTF-8");
		setUser(0);
		receive(alarm("030000000001", "报警", "2026-01-02 03:04:05", "1"), "UTF-8");
		receive(REFRESH, "UTF-8");
		app.sendBroadcast(new Intent(app, PushMsgReceiver.class).putExtra("action", 10002).putExtra("clientid", "vd1"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored("030000000001"));
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(broadcastActions().contains(REFRESH));
		assertTrue(cloud.state().log().isEmpty());
	}

	@Test
	public void encodingIsTheFirstCharsetTheTextSurvives() {
		// Each sample is matched with the charset the test expects for it. A lone surrogate cannot
		// be encoded by any charset, so it yields the empty string.
		assertEquals("GB2312", TextUtils.getEncoding("报警abc"));
		assertEquals("ISO-8859-1", TextUtils.getEncoding("ÿ"));
		assertEquals("UTF-8", TextUtils.getEncoding("\uFFFD"));
		assertEquals("", TextUtils.getEncoding("\uD800"));
	}
}
