/*
 * Robolectric tests for the methane day chart (ChartMainActivity). Its LineView readout shows
 * value, level and time for the dot under the centre line. The tests seed the `cloud` state, then
 * check the readout, the `getLineData` request parameters recorded in the cloud log, and dragging
 * or calling the refresh hooks to move between days. `shown` forces a draw before reading the text
 * views, since the readout is only checked after drawing. Together the tests cover the first load
 * of today, stepping back a day, guards against loading twice or moving past the newest window,
 * and returning to today.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_output.chart.bean.TimeEntity;
import com.veldelia.android.device_output.chart.chart.ChartMainActivity;
import com.veldelia.android.device_output.chart.chart.view.LineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartMainTest extends ScreenTest {

	/** Draws the chart: value, level and time of the dot under the centre line. */
	private static String shown(ChartMainActivity chart) {
		View line = chart.findViewById(R.id.line_view);
		// `Bitmap.createBitmap` rejects zero sizes, so the canvas is at least 1×1 even before
		// layout.
		line.draw(new Canvas(Bitmap.createBitmap(Math.max(1, line.getWidth()), Math.max(1, line.getHeight()), Bitmap.Config.ARGB_8888)));
		return text(chart, R.id.currentValueTv) + " " + text(chart, R.id.jiBieTv) + " " + text(chart, R.id.timeTv);
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static Intent methane() {
		return new Intent().putExtra("devType", "甲烷气体探测器").putExtra("devId", METHANE);
	}

	/** How often the day before today was asked for. */
	private static long yesterdayLoads() {
		// 86400000 ms is one day, so this is yesterday's end time as sent to `getLineData`.
		String end = day(System.currentTimeMillis() - 86400000L) + " 23:59";
		return cloud.state().log().stream().filter(c -> c.op.equals("getLineData") && end.equals(c.params.get("endTime"))).count();
	}

	@Test
	public void todayThenEarlierDayByDragging() throws Exception {
		cloud.state().addSample(METHANE, "报警", "甲烷浓度", "9");
		ChartMainActivity chart = Robolectric.buildActivity(ChartMainActivity.class,
				new Intent().putExtra("devType", "甲烷气体探测器").putExtra("devId", METHANE)).setup().get();
		String today = day(System.currentTimeMillis());
		until(() -> shown(chart).startsWith("9 报警 " + today));
		// The first request starts at today 00:00.
		assertEquals(today + " 00:00", last("getLineData").get("beginTime"));

		View scroll = chart.findViewById(R.id.horizontalScrollView);
		// The view is first scrolled to its left edge, then dragged 50 px to the right to ask for
		// the previous day.
		scroll.scrollTo(0, 0);
		idle();
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100, 0));
		String yesterday = day(System.currentTimeMillis() - 86400000L);
		until(() -> (yesterday + " 23:59").equals(last("getLineData").get("endTime")));
		until(() -> shown(chart).contains(" " + yesterday + " "));
		((LineView) chart.findViewById(R.id.line_view)).setDataList(new ArrayList<TimeEntity>());
		// An empty data list resets the readout to 0, level "安全", with no time.
		assertEquals("0 安全 ", shown(chart));
		passesOnUncaught(ChartMainActivity.class, methane());
	}

	@Test
	public void earlierDayAfterTheNewestWindowLoadsOnce() throws Exception {
		for (int i = 0; i < 120; i++) {
			cloud.state().addSample(METHANE, "正常", "甲烷浓度", "3");
		}
		ChartMainActivity chart = Robolectric.buildActivity(ChartMainActivity.class, methane()).setup().get();
		until(() -> shown(chart).startsWith("3 安全"));
		chart.onRefreshPastStart();	// nothing newer than the newest window
		chart.onRefreshPreviousStart();
		chart.onRefreshPreviousStart();	// while the first load runs
		assertTrue(shown(chart).startsWith("3 安全"));
		String yesterday = day(System.currentTimeMillis() - 86400000L);
		until(() -> shown(chart).contains(" " + yesterday + " "));
		// Two calls while the first load runs still produce exactly one request for yesterday.
		assertEquals(1, yesterdayLoads());
	}

	@Test
	public void backToADayWithOneReading() throws Exception {
		ChartMainActivity chart = Robolectric.buildActivity(ChartMainActivity.class, methane()).setup().get();
		View spinner = chart.findViewById(R.id.loadingIv_left);
		// Today starts with a single reading of 2, and the left spinner is gone once loading ends.
		until(() -> shown(chart).startsWith("2 安全") && spinner.getVisibility() == View.GONE);
		for (int i = 0; i < 3; i++) {
			chart.onRefreshPreviousStart();
			// Each step back has to finish before the next one, or it would be ignored as a load
			// already in progress.
			until(() -> spinner.getVisibility() == View.GONE);
		}
		chart.onRefreshPastStart();	// back to today, which holds one reading
		idle();
		assertTrue(shown(chart).startsWith("2 安全 " + day(System.currentTimeMillis())));
	}
}
