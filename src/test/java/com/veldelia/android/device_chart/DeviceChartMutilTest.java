/*
 * Robolectric tests for the multi-page smoke detector screen, run against the `cloud` state
 * inherited from ChartScreens, which the tests seed with samples. Each test builds the screen from
 * a `smoke` intent and waits with `waitFor` until the asynchronous readings have landed. It then
 * moves the pager, clicks buttons or opens the popup, and checks header text, page dots, gauges
 * and the shared line chart. The JVM-wide default uncaught exception handler is saved before each
 * test and put back after it, because the screen under test can change it and the change would
 * otherwise carry into later tests.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeliaFirmWareUp;
import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.veldelia.android.device_chart.fragment.FragmentLineChart;
import com.veldelia.android.device_chart.util.CircleProgressBar;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.device_chart.util.WeatherGlassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceChartMutilTest extends ChartScreens {
	/**
	 * The process-wide default handler as it was before the test; it is static JVM state, so it
	 * outlives any single test.
	 */
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void keepHandler() {
		// Read before any activity is built, so it is the handler from outside the screen.
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreHandler() {
		// Runs even when a test fails, so a handler the screen installed never reaches the next
		// test.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * The intent always has `fwVer` 1.0.0. Passing 1.0.0 as `latestVer` gives no upgrade (the left
	 * header button is GONE), while 1.0.1 makes the upgrade button clickable.
	 */
	private static Intent smoke(String latestVer) {
		return intent("devId", SMOKE, "mac", MAC, "name", "多功能感烟探测器", "fwVer", "1.0.0", "latestVer", latestVer);
	}

	/** The cloud answers after the first frame, as over a network, so the pages exist when the readings arrive. */
	private static ActivityController<DeviceChartMainActivityMutil> start(String latestVer) {
		// Any cloud code that locks this same state object has to wait until `setup()` has run
		// create through visible and released the monitor.
		synchronized (cloud.state()) {
			return Robolectric.buildActivity(DeviceChartMainActivityMutil.class, smoke(latestVer)).setup();
		}
	}

	/**
	 * Used by tests that never need the controller to destroy the screen.
	 */
	private static DeviceChartMainActivityMutil openSmoke(String latestVer) {
		return start(latestVer).get();
	}

	/**
	 * Resource id the dot's background was inflated from, so `dot_focused` and `dot_normal` can be
	 * told apart.
	 */
	private static int dot(DeviceChartMainActivityMutil screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Left-axis maximum and last plotted value as one string. For example, the temperature page
	 * with a last reading of 23 gives "50.0 23".
	 */
	private static String curve(LineChart chart) {
		return chart.getAxisLeft().axisMaxValue + " " + last(chart);
	}

	@Test
	public void threePagesShowTheirGaugeDotAndSeries() throws Exception {
		ActivityController<DeviceChartMainActivityMutil> controller = start("1.0.0");
		DeviceChartMainActivityMutil screen = controller.get();
		LineChart chart = chart(screen);
		WeatherGlassUtil glass = (WeatherGlassUtil) ViewHolder.fragCircle_0.getView().findViewById(R.id.weather_glass);
		// Both conditions are needed, because the glass and the chart series are filled by
		// separate asynchronous steps.
		waitFor(() -> glass.getTemperature() == 23 && series(chart) != null);
		assertEquals("设备信息|编号: 030000000001|类型: 多功能感烟探测器", text(screen, R.id.header_text) + "|"
				+ text(screen, R.id.tv_frag_line_chart_tag_pDevID) + "|" + text(screen, R.id.tv_frag_line_chart_tag_pDevType));
		// The left (upgrade) button is hidden because `latestVer` equals `fwVer`.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), shown(screen, R.id.header_btn_left, R.id.header_btn_right_func));
		assertEquals(R.drawable.dot_focused, dot(screen, R.id.dot_1));
		// The single chart follows the selected page: its axis maximum is 50 for temperature, 100
		// for humidity and 200 for smoke, as the later assertions show.
		assertEquals("50.0 23", curve(chart));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp);
		pager.setCurrentItem(1);
		CircleProgressBar humidity = ring(ViewHolder.fragCircle_1.getView());
		waitFor(() -> humidity.getProgress() == 45);
		assertEquals("湿度 45% 100", gauge(humidity));
		// Selecting page 1 moves focus from the first dot to the second.
		assertEquals(R.drawable.dot_normal, dot(screen, R.id.dot_1));
		assertEquals(R.drawable.dot_focused, dot(screen, R.id.dot_2));
		assertEquals("100.0 45", curve(chart));

		pager.setCurrentItem(2);
		CircleProgressBar smoke = ring(ViewHolder.fragCircle_2.getView());
		waitFor(() -> smoke.getProgress() == 40);
		assertEquals("烟感值 40 200", gauge(smoke));
		assertEquals(R.drawable.dot_focused, dot(screen, R.id.dot_3));
		assertEquals("200.0 40", curve(chart));
		// After destroy, no static holder may still point at the destroyed screen or its first
		// fragment.
		controller.destroy();
		assertNull(ViewHolder.fragCircle_0);
		assertNotSame(screen, ReflectionHelpers.getStaticField(FragmentLineChart.class, "mContext"));
		assertNotSame(screen, ReflectionHelpers.getStaticField(FragmentCircle.class, "mContext"));
	}

	@Test
	public void refreshRedrawsTheShownPage() throws Exception {
		// Built step by step and stopped before `visible()`, so no frame has been drawn yet and no
		// lock holds the reply back.
		ActivityController<DeviceChartMainActivityMutil> controller = Robolectric.buildActivity(DeviceChartMainActivityMutil.class,
				smoke("1.0.0")).create().start().postCreate(null).resume();
		DeviceChartMainActivityMutil screen = controller.get();
		waitFor(() -> ReflectionHelpers.getField(screen, "listMaps") != null); // the reply comes before the first frame makes the pages
		// The first frame now creates the pages from readings the screen already holds, which is
		// the reverse of the order in `start`.
		controller.visible();
		WeatherGlassUtil glass = (WeatherGlassUtil) ViewHolder.fragCircle_0.getView().findViewById(R.id.weather_glass);
		waitFor(() -> glass.getTemperature() == 23);
		screen.findViewById(R.id.dev_output_mid_refresh_multi).performClick();
		// The refresh icon spins while the command is being sent.
		waitFor(() -> spinning(screen, R.id.dev_output_mid_refresh_multi));
		waitForToast("命令发送成功");
		assertEquals("刷新: 等待探测器上传数据...", text(screen, R.id.tv_dev_output_mid_refresh_mutil));
		addSamples(SMOKE, "温度", "30.4");
		// A new 30.4 temperature is added before the upload wait ends, so the refresh picks it up;
		// the glass then reads 30.
		endUploadWait(DeviceChartMainActivityMutil.class);
		waitForToast("刷新成功");
		waitFor(() -> glass.getTemperature() == 30);
		assertFalse(spinning(screen, R.id.dev_output_mid_refresh_multi));
		// The refresh label is stamped with today's date once the new data has arrived.
		assertTrue(text(screen, R.id.tv_dev_output_mid_refresh_mutil).startsWith("刷新: " + day(0)));
	}

	@Test
	public void uncaughtExceptionsGoOnToTheHandlerSetBefore() {
		List<Throwable> caught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler recording = (thread, ex) -> caught.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(recording);
		// Whatever default handler the screen leaves in place must still pass exceptions on to the
		// recording handler.
		ActivityController<DeviceChartMainActivityMutil> controller = start("1.0.0");
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The crash reaches the recording handler exactly once.
		assertEquals(Arrays.asList(crash), caught);
		controller.destroy();
		// Destroy leaves the recording handler as the default again.
		assertSame(recording, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void popupListsReadingsAndLoadsTheDayPicked() throws Exception {
		DeviceChartMainActivityMutil screen = openSmoke("1.0.0");
		waitFor(() -> series(chart(screen)) != null);
		// Popup item 0 lists the current readings, with units added for temperature and humidity.
		popup(screen, 0);
		assertEquals(Arrays.asList("烟检测值|40", "温度|23°C", "湿度|45%"), readings(tableRows()));
		addSamples(SMOKE, "温度", "26");
		popup(screen, 1);
		// Popup item 1 opens the day picker; picking today reloads the curve, which then ends on
		// the newly added 26 on the temperature page.
		pickDay(day(0));
		waitFor(() -> "50.0 26".equals(curve(chart(screen))));
	}

	@Test
	public void upgradeOpensTheFirmwareScreenWhichHidesTheButton() {
		// 1.0.1 is newer than `fwVer` 1.0.0, so the upgrade button is active.
		DeviceChartMainActivityMutil screen = openSmoke("1.0.1");
		View upgrade = screen.findViewById(R.id.header_btn_left);
		upgrade.performClick();
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(17, started.requestCode);
		assertEquals(VeldeliaFirmWareUp.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MAC + SMOKE, started.intent.getStringExtra("mac") + started.intent.getStringExtra("devId"));
		// A result code of 18 for request 17 is what hides the upgrade button.
		shadowOf(screen).receiveResult(started.intent, 18, null);
		assertEquals(View.GONE, upgrade.getVisibility());
	}
}
