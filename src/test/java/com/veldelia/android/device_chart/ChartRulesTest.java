/*
 * Checks the rules behind the device chart screens. It covers the gauge ring, curve scales and
 * colour bands for each gas detector, the thermometer and smoke ring at extreme readings, TimeUtil
 * strings, paging of the history curve, the refresh answers, the value table's colours and units,
 * and the shop list. Fragments are added to a bare FragmentActivity by host, data is pushed into
 * them straight through setData or onValueSelected, and colours and texts are read back from the
 * views. Cloud startup, login and the waiting, popup and swipe helpers are inherited from
 * ChartScreens.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaShoping;
import com.veldelia.android.device_chart.adapter.MyListViewAdapter;
import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.veldelia.android.device_chart.fragment.FragmentLineChart;
import com.veldelia.android.device_chart.util.CircleProgressBar;
import com.veldelia.android.device_chart.util.PageUtil;
import com.veldelia.android.device_chart.util.TimeUtil;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.device_chart.util.WeatherGlassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest extends ChartScreens {
	/**
	 * Ring colours for the normal, warning and danger bands, indexed by band 0 to 2.
	 */
	private static final int[] RING = { Color.rgb(50, 205, 153), Color.rgb(255, 140, 0), Color.rgb(255, 0, 0) };
	/**
	 * Chart background colours for the same three bands, in the same order.
	 */
	private static final int[] BACKGROUND = { Color.rgb(204, 204, 204), Color.rgb(227, 168, 105), Color.rgb(250, 128, 114) };

	/**
	 * Keys and values alternate; an odd number of arguments throws ArrayIndexOutOfBoundsException
	 * at pairs[i + 1].
	 */
	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** A screen holding the given fragments, as the chart screens do. */
	private static FragmentActivity host(Fragment... fragments) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(android.R.id.content, fragment);
		}
		// commitNow runs the transaction at once, so each fragment's getView() is ready when host
		// returns.
		transaction.commitNow();
		return host;
	}

	private static List<Map<String, Object>> points(int count) {
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			// Point i has value i and time "10:i", so three points end at "10:2", the time the
			// description assertion expects.
			points.add(row("value", i, "time", "10:" + i));
		}
		return points;
	}

	@Test
	public void eachGasHasItsScaleAndBands() {
		// name, readings just below warning, at warning and at danger, ring max, chart max, text at danger
		Object[][] gases = { { "一氧化碳气体探测器", new String[] { "199", "200", "250" }, 300, 300, "250" },
				{ "甲烷气体探测器", new String[] { "5.3", "5.4", "6.0" }, 100, 100, "6.0%" },
				{ "丙烷气体探测器", new String[] { "122", "123", "154" }, 200, 200, "154" },
				{ "氢气探测器", new String[] { "103", "104", "130" }, 200, 200, "130" } };
		// Each gas gets a new pair of fragments and a new host, so one gas's bands cannot affect
		// the next.
		for (Object[] gas : gases) {
			String name = (String) gas[0];
			FragmentCircle circle = FragmentCircle.newInstance(10, RuntimeEnvironment.getApplication(), name);
			FragmentLineChart line = FragmentLineChart.newInstance(RuntimeEnvironment.getApplication(), 10, name);
			host(circle, line);
			// Three points give the chart data, so the left axis and the description are set.
			line.setData(0, points(3), 0);
			LineChart chart = (LineChart) line.getView().findViewById(R.id.frag_line_chart_history_data);
			// The left axis maximum must equal the chart max in the table, e.g. 300 for carbon
			// monoxide.
			assertEquals(name, ((Integer) gas[3]).floatValue(), chart.getAxisLeft().axisMaxValue, 0);
			CircleProgressBar ring = ring(circle.getView());
			for (int band = 0; band < 3; band++) {
				String reading = ((String[]) gas[1])[band];
				// Band 0 is just below the warning level, band 1 is at it and band 2 is at danger;
				// for carbon monoxide these are 199, 200 and 250.
				circle.setData(Collections.singletonList(row("pDataType", "浓度", "pDataValue", reading)), 0);
				assertEquals(name + reading, RING[band], ring.getColor());
				// Selecting a point with the same reading recolours the chart background in the
				// matching band.
				line.onValueSelected(new Entry(Float.parseFloat(reading), band), 0, null);
				assertEquals(name + reading, BACKGROUND[band], ((ColorDrawable) chart.getBackground()).getColor());
			}
			// After the loop the ring holds the danger reading, so the text is that reading; only
			// methane shows it with "%".
			assertEquals(gas[2], ring.getMaxProgress());
			assertEquals(gas[4], ring.getTextInCircle());
			// The description is the selected reading's text, two spaces, then "10:2", the time of
			// the last point.
			assertEquals(name.contains("甲烷") ? "6.0%  10:2" : gas[4] + "  10:2", chart.description);
		}
	}

	@Test
	public void gaugesShowReadingsOffTheScaleAndBackAtZero() throws Exception {
		WeatherGlassUtil glass = new WeatherGlassUtil(RuntimeEnvironment.getApplication());
		// The layout gives the view a 200 by 600 size, so draw has bounds for readings above,
		// below and inside the scale.
		glass.layout(0, 0, 200, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888));
		for (int temperature : new int[] { 45, -10, 22 }) {
			glass.setTemperature(temperature);
			glass.draw(canvas);
		}
		// After drawing at 45, -10 and 22 the private scale list holds 10 entries.
		assertEquals(10, ((List<?>) ReflectionHelpers.getField(glass, "scaleList")).size());

		FragmentCircle circle = FragmentCircle.newInstance(15, RuntimeEnvironment.getApplication(), "感烟探测器");
		host(circle);
		CircleProgressBar ring = ring(circle.getView());
		circle.setData(Collections.singletonList(row("pDataType", "烟检测值", "pDataValue", "3")), 1);
		// The ring's progress moves over time, so the test polls until it reaches 3 and then until
		// it falls back to 0.
		waitFor(() -> ring.getProgress() == 3);
		circle.setData(Collections.singletonList(row("pDataType", "烟检测值", "pDataValue", "0")), 1);
		waitFor(() -> ring.getProgress() == 0);
	}

	@Test
	public void pickedDayHasTheSameMonthInEveryFormat() {
		// All five static fields are set before reading; month is 0-based, so 0 is written as
		// "01".
		TimeUtil.year = 2026;
		TimeUtil.month = 0;
		TimeUtil.day = 5;
		TimeUtil.startHour = 10;
		TimeUtil.endHour = 11;
		assertEquals("2026-01-05|2026-01-05 10:00|2026-01-05 11:00", TimeUtil.getStandardDayStr() + "|" + TimeUtil.getStartTimeStr() + "|" + TimeUtil.getEndTimeStr());
	}

	@Test
	public void curvePagesHoldTenPoints() {
		// With 25 items and 10 per page there are 3 pages, and the last holds 5; current page 2 is
		// 0-based, so its first index is 20.
		PageUtil pages = new PageUtil(25);
		pages.setCurPage(2);
		assertEquals("3 10 5 20", pages.getPageCount() + " " + pages.getPageSize() + " " + pages.getLastPageSize() + " " + pages.getFirstIndexInPage());
		// 20 items fill 2 pages exactly, so the last page holds 10, not 0.
		pages = new PageUtil(20);
		assertEquals("2 10", pages.getPageCount() + " " + pages.getLastPageSize());

		FragmentLineChart line = FragmentLineChart.newInstance(RuntimeEnvironment.getApplication(), 15, "感烟探测器");
		FragmentActivity host = host(line);
		// A swipe before any data is set leaves the chart empty instead of failing.
		swipe(host, -200);
		LineChart chart = chart(host);
		assertNull(chart.getData());
		// With 20 points the curve opens on the last of its 2 pages.
		line.setData(0, points(20), 1);
		assertEquals("第2页，共2页", series(chart).label);
		// A leftward swipe on the last page stays there; a rightward one goes back to page 1,
		// whose 10 values start at 0.
		swipe(host, -200);
		assertEquals("第2页，共2页", series(chart).label);
		swipe(host, 200);
		assertEquals("第1页，共2页", series(chart).label);
		assertEquals(10, values(chart).size());
		assertEquals(0, values(chart).get(0).intValue());
	}

	private static DeviceChartMainActivitySingle openPropane(String devId, String mac) {
		// fwVer and latestVer are equal, so the only difference between screens is devId and mac.
		return open(DeviceChartMainActivitySingle.class, "devId", devId, "mac", mac, "name", "丙烷气体探测器", "fwVer", "1.0.3", "latestVer", "1.0.3");
	}

	/**
	 * Taps refresh, waits for the toast and for the label to read "刷新: " plus text, then checks
	 * that the icon is no longer spinning.
	 */
	private static void refresh(DeviceChartMainActivitySingle screen, String toast, String text) throws Exception {
		screen.findViewById(R.id.dev_output_mid_refresh_single).performClick();
		waitForToast(toast);
		waitFor(() -> ("刷新: " + text).equals(text(screen, R.id.tv_dev_output_mid_refresh_single)));
		assertFalse(spinning(screen, R.id.dev_output_mid_refresh_single));
	}

	@Test
	public void refreshReportsEachAnswer() throws Exception {
		// An unknown devId fails the query; popup item 0 then has no data to show.
		DeviceChartMainActivitySingle unknown = openPropane("059999999999", MAC2);
		refresh(unknown, "查询失败，请重试", "查询失败");
		popup(unknown, 0);
		waitForToast("暂无数据...");
		// A known propane device with MAC gives a different toast but the same label.
		refresh(openPropane(PROPANE, MAC), "查询错误，请重试", "查询失败");
		// Here the command is accepted and the screen then waits for an upload; endUploadWait
		// interrupts that wait, so the failure path runs without the full delay.
		DeviceChartMainActivitySingle silent = openPropane("020000000001", MAC);
		silent.findViewById(R.id.dev_output_mid_refresh_single).performClick();
		waitForToast("命令发送成功");
		endUploadWait(DeviceChartMainActivitySingle.class);
		waitForToast("控制器上传失败");
		waitFor(() -> "刷新: 控制器上传数据失败".equals(text(silent, R.id.tv_dev_output_mid_refresh_single)));
	}

	@Test
	public void valueTableMarksSmokeLevelsAndUnits() {
		List<Map<String, Object>> readings = new ArrayList<Map<String, Object>>();
		// The smoke readings 143.5, 144 and 180 sit on both sides of the colour edges; temperature
		// and humidity get unit suffixes.
		for (String[] r : new String[][] { { "烟检测值", "143.5" }, { "烟检测值", "144" }, { "烟检测值", "180" }, { "温度", "23" }, { "湿度", "45" } }) {
			readings.add(row("pDevStatus", "正常", "pTime", "2026-12-01 10:00:45", "pDataType", r[0], "pDataValue", r[1]));
		}
		FragmentActivity host = host();
		ListView list = new ListView(host);
		MyListViewAdapter adapter = new MyListViewAdapter(host, readings, new ViewHolder());
		List<String> rows = rows(adapter, list);
		// Row 0 is the header; the first 20 characters of row 1 cover the status and the time,
		// which is shown to the minute.
		assertEquals("状态|时间|数据类型|值|正常|2026-12-01 10:00|", rows.get(0) + "|" + rows.get(1).substring(0, 20));
		// Smoke values are shown as given, temperature gets "°C" and humidity gets "%".
		assertEquals(Arrays.asList("烟检测值|143.5", "烟检测值|144", "烟检测值|180", "温度|23°C", "湿度|45%"), readings(rows));
		// Rows 1 to 3 give black for 143.5, orange for 144 and red for 180.
		View low = adapter.getView(1, null, list), orange = adapter.getView(2, null, list), red = adapter.getView(3, null, list);
		assertEquals(Arrays.asList(Color.BLACK, Color.rgb(255, 140, 0), Color.rgb(255, 0, 0)), Arrays.asList(color(low), color(orange), color(red)));
		// Reusing the orange row for the humidity reading resets its colour to black.
		assertEquals(Color.BLACK, color(adapter.getView(4, orange, list)));
		// Rebinding the low row leaves the red row's value unchanged, and reusing the red row for
		// the header gives black.
		adapter.getView(1, low, list);
		assertEquals("180", text(red, R.id.tag_dataValue));
		assertEquals(Color.BLACK, color(adapter.getView(0, red, list)));
	}

	@Test
	public void hiddenShopTabListsTheMall() throws Exception {
		VeldeLiaShoping shop = new VeldeLiaShoping();
		host(shop);
		ListView list = (ListView) shop.getView();
		// The list is filled in the background, so the test polls until an adapter is set.
		waitFor(() -> list.getAdapter() != null);
		// Two rows are expected; row 1 is checked for name, note and price.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("H16N型感烟探测器|型号：感烟探测器|199", text(row, R.id.list_products_name) + "|" + text(row, R.id.list_products_note) + "|"
				+ text(row, R.id.tv_price));
	}
}
