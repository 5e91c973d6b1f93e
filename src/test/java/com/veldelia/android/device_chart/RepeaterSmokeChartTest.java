/*
 * Robolectric tests for the repeater's smoke chart screen, which is opened with `devType` instead
 * of the firmware fields the other chart screens take. The tests cover the gauge colour and the
 * day curve, the header buttons that are hidden on this screen, the refresh flow ending in a
 * redrawn ring, and the readings popup with its day picker. Readings come from the inherited
 * `cloud` state, and the assertions wait on them through the ChartScreens helpers.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.util.CircleProgressBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeaterSmokeChartTest extends ChartScreens {

	/**
	 * The intent carries no version fields, and the screen shows no upgrade button.
	 */
	private static RepeaterSmokeChartActivity openSmoke() {
		return open(RepeaterSmokeChartActivity.class, "devId", SMOKE, "mac", MAC, "devType", "多功能感烟探测器");
	}

	@Test
	public void showsSmokeRingAndDayCurveWithoutValveOrUpgrade() throws Exception {
		addSamples(SMOKE, "烟检测值", "150");
		RepeaterSmokeChartActivity screen = openSmoke();
		CircleProgressBar ring = ring(screen.findViewById(R.id.circle_above_fl_container));
		LineChart chart = chart(screen);
		waitFor(() -> ring.getProgress() == 150 && series(chart) != null);
		assertEquals("感烟值 150 200", gauge(ring));
		// 150 falls in the orange tier, like 130 on the propane screen.
		assertEquals(Color.rgb(255, 140, 0), ring.getColor());
		assertEquals(150, last(chart));
		assertEquals(200f, chart.getAxisLeft().axisMaxValue, 0);
		assertEquals("设备信息|编号: 030000000001|类型: 多功能感烟探测器", text(screen, R.id.header_text) + "|"
				+ text(screen, R.id.tv_middle_part_tag_pDevID) + "|" + text(screen, R.id.tv_middle_part_tag_pDevType));
		// The valve row and the left button are GONE, while the right button is only INVISIBLE, so
		// it still keeps its layout space.
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.INVISIBLE, View.VISIBLE), shown(screen, R.id.ll_middle_part_valve_container,
				R.id.header_btn_left, R.id.header_btn_right, R.id.header_btn_right_func));
	}

	@Test
	public void refreshRedrawsTheRing() throws Exception {
		RepeaterSmokeChartActivity screen = openSmoke();
		CircleProgressBar ring = ring(screen.findViewById(R.id.circle_above_fl_container));
		waitFor(() -> ring.getProgress() == 40);
		screen.findViewById(R.id.dev_output_mid_refresh_single).performClick();
		waitFor(() -> spinning(screen, R.id.dev_output_mid_refresh_single));
		waitForToast("命令发送成功");
		// This screen's waiting text has six dots, where the single-device screen's has three.
		assertEquals("刷新: 等待探测器上传数据......", text(screen, R.id.tv_dev_output_mid_refresh_single));
		assertFalse(spinning(screen, R.id.dev_output_mid_refresh_single));
		addSamples(SMOKE, "烟检测值", "190");
		endUploadWait(RepeaterSmokeChartActivity.class);
		waitForToast("刷新成功");
		// 190 puts the ring in the red tier, so the wait covers both progress and colour.
		waitFor(() -> ring.getProgress() == 190 && ring.getColor() == Color.rgb(255, 0, 0));
	}

	@Test
	public void popupListsReadingsAndLoadsTheDayPicked() throws Exception {
		RepeaterSmokeChartActivity screen = openSmoke();
		waitFor(() -> series(chart(screen)) != null);
		popup(screen, 0);
		assertEquals("状态|时间|数据类型|值", tableRows().get(0));
		assertEquals(Arrays.asList("烟检测值|40", "温度|23°C", "湿度|45%"), readings(tableRows()));
		addSamples(SMOKE, "烟检测值", "77");
		popup(screen, 1);
		pickDay(day(0));
		// The reloaded day curve ends on the newly added 77.
		waitFor(() -> last(chart(screen)) == 77);
	}
}
