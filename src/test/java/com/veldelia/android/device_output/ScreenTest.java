/*
 * Base class for the device screen tests. It shares one CloudServer per test class, logs user 1001
 * in before each test and restores shared state after it. Helpers seed the local device table and
 * the cloud, start activities with String extras, feed pushes and drive the Robolectric main
 * looper. until() polls for results that arrive later, last() reads the cloud call log and band()
 * compares backgrounds.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldelia.android.StandIns;
import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.eipush.PushMsgReceiver;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device screens against the cloud stand-in, demo logged in. */
public abstract class ScreenTest {
	static final String REPEATER = "020000000001", METHANE = "040000000001", PROPANE = "050000000001",
			MAC = "C8:93:46:00:00:01", MAC2 = "C8:93:46:00:00:02";
	static final int BLUE = R.drawable.devoutput_v2_background_blue, ORANGE = R.drawable.devoutput_v2_background_orange,
			RED = R.drawable.devoutput_v2_background_red;
	/**
	 * Static so that the class-level setup and every subclass share it; PersonListTest replaces it
	 * after stopping it.
	 */
	static CloudServer cloud;
	/**
	 * The default handler found before each test, restored afterwards.
	 */
	private Thread.UncaughtExceptionHandler handler;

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
		// Reloading the cloud state keeps samples and logged calls from earlier tests out of this
		// one, so last() sees only this test's calls.
		cloud.state().reload();
		// Saved so reset() can restore it even if a screen installed its own handler.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// commit() writes user 1001 and an empty token before any screen starts.
		MyApplication.getInstance().getSharedPreferences("config", 0).edit().putLong("userid", 1001).putString("token", "").commit();
	}

	@After
	public void reset() throws Exception {
		// Runs pending main-looper work before shared state is cleared.
		idle();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Clearing the static listener list stops screens from earlier tests from receiving later
		// pushes.
		PushMsgReceiver.msgListeners.clear();
		StandIns.resetDatabase();
	}

	static DeviceInfoDaoImpl devices() {
		return new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(MyApplication.getInstance()));
	}

	/**
	 * Every row belongs to user 1001 and is located in 厨房.
	 */
	static void row(String devId, String type, String mac) {
		DeviceListInfoBean bean = new DeviceListInfoBean();
		bean.setUserId("1001");
		bean.setDevId(devId);
		bean.setDevType(type);
		bean.setMacAddr(mac);
		bean.setLocation("厨房");
		devices().insert(bean);
	}

	/** A device under demo's repeater, on the cloud and in t_devicelist. */
	static void device(String devId, String type) {
		// Registers the device on the cloud with an empty token, then adds the local row.
		VeldeLiaWebServiceUtil.addEquipment("", 1001, devId, type, "厨房", MAC);
		row(devId, type, MAC);
	}

	/** An alarm for devId as PushService hands it to PushMsgReceiver. */
	static void push(String devId, String devType, String devStatus, String value) throws Exception {
		// The time field is fixed, so the stored message does not depend on the clock.
		String payload = new JSONObject().put("devId", devId).put("devType", devType).put("devStatus", devStatus)
				.put("time", "2026-01-01 08:00:00").put("dataValue", value).put("note", "厨房").toString();
		// Calls the receiver directly with action 10001 and the UTF-8 payload; idle() then runs
		// what it posted to the main looper.
		new PushMsgReceiver().onReceive(MyApplication.getInstance(),
				new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes("UTF-8")));
		idle();
	}

	/** Starts a screen with String extras (name, value, ...) in a Bundle. */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		Bundle bundle = new Bundle();
		// Extras are read in name/value pairs, so ("devId", X, "mac", MAC) gives two extras; an
		// odd count throws for the last name.
		for (int i = 0; i < extras.length; i += 2) {
			bundle.putString(extras[i], extras[i + 1]);
		}
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, new Intent().putExtras(bundle)).setup().get();
	}

	/** The screen passes uncaught exceptions on to the handler it found, and puts that one back when destroyed. */
	static void passesOnUncaught(Class<? extends Activity> screen, Intent intent) {
		List<Throwable> got = new ArrayList<Throwable>();
		// The recording handler is installed before setup, so the screen finds it as the handler
		// already present.
		Thread.UncaughtExceptionHandler recording = (thread, ex) -> got.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(recording);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		RuntimeException ex = new RuntimeException("uncaught");
		// Calls whatever default handler is installed after setup and expects the exception to
		// reach the recording handler exactly once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
		assertEquals(Arrays.asList(ex), got);
		controller.destroy();
		// After destroy, the recording handler is expected to be the default again.
		assertSame(recording, Thread.getDefaultUncaughtExceptionHandler());
	}

	/** Runs the main looper in step with real time until check holds (at most 20 s). */
	static void until(Callable<Boolean> check) throws Exception {
		// The check runs first. Each miss sleeps 50 ms of real time, so background threads
		// progress, then advances the looper 50 ms so delayed posts run. After 20000 ms it throws
		// AssertionError.
		for (long end = System.currentTimeMillis() + 20000; !check.call(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(Object screen) {
		// Activities and dialogs are searched from their decor view; any other object is cast to
		// View, such as rows built by an adapter.
		return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
				: screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
	}

	static String text(Object screen, int id) {
		return ((TextView) view(screen).findViewById(id)).getText().toString();
	}

	static void click(Object screen, int id) {
		view(screen).findViewById(id).performClick();
		idle();
	}

	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Null when no toast has been shown; otherwise trimmed of surrounding whitespace.
		return text == null ? null : text.trim();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Only valid when the latest dialog is an AlertDialog; otherwise the cast throws.
	 */
	static void confirm() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Parameters of the latest call of a cloud operation (null: none). */
	static Map<String, String> last(String op) {
		// Scans the whole log and keeps the last match, so the latest call wins; null when the
		// operation was never called.
		Map<String, String> params = null;
		for (CloudState.Call call : cloud.state().log()) {
			params = call.op.equals(op) ? call.params : params;
		}
		return params;
	}

	/** Whether a screen's bitmap background is the given drawable (its band). */
	static boolean band(Activity screen, int root, int drawable) {
		// Compares only the top-left pixel of the background bitmap with that of the decoded
		// drawable. The cast throws if the background is not a BitmapDrawable.
		return ((BitmapDrawable) screen.findViewById(root).getBackground()).getBitmap().getPixel(0, 0)
				== BitmapFactory.decodeResource(screen.getResources(), drawable).getPixel(0, 0);
	}
}
