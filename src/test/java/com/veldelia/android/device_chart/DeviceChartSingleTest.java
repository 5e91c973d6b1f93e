/*
 * Robolectric tests for the single-page propane detector screen, opened with `fwVer` 1.0.2 and
 * `latestVer` 1.0.3 so that an upgrade is offered. The tests seed the `cloud` state with samples
 * and switch the device on- or offline. They then check the gauge ring's colour tiers, the paged
 * day curve and its selection text, the valve toggle, the refresh flow (including a second click
 * while spinning), the readings popup with a history day, and the firmware screen launch. Every
 * wait goes through `waitFor` or `waitForToast`, because each cloud reply arrives asynchronously.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeliaFirmWareUp;
import com.veldelia.android.device_chart.util.CircleProgressBar;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceChartSingleTest extends ChartScreens {
	private static final String NAME = "丙烷气体探测器";

	/**
	 * Each test opens the screen with the same intent; only the seeded samples and the online
	 * state differ.
	 */
	private DeviceChartMainActivitySingle openPropane() {
		return open(DeviceChartMainActivitySingle.class, "devId", PROPANE, "mac", MAC2, "name", NAME, "fwVer", "1.0.2", "latestVer", "1.0.3");
	}

	@Test
	public void showsValveRingAndPagedDayCurve() throws Exception {
		// Eleven extra readings end in 130, enough to spill past one page of ten points, so the
		// 130 ends up on the last page.
		addSamples(PROPANE, "可燃气浓度", "5", "5", "5", "5", "5", "5", "5", "5", "5", "5", "130");
		DeviceChartMainActivitySingle screen = openPropane();
		CircleProgressBar ring = ring(screen.findViewById(R.id.circle_above_fl_container));
		LineChart chart = chart(screen);
		waitFor(() -> ring.getProgress() == 130 && series(chart) != null);
		assertEquals("设备信息|升级固件|编号: 050000000001|类型: 丙烷气体探测器", text(screen, R.id.header_text) + "|"
				+ text(screen, R.id.header_btn_left) + "|" + text(screen, R.id.tv_middle_part_tag_pDevID) + "|" + text(screen, R.id.tv_middle_part_tag_pDevType));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header_btn_right_func).getVisibility());
		assertEquals("丙烷 130 200", gauge(ring));
		// 130 draws the ring orange; the refresh test shows that 160 turns it red.
		assertEquals(Color.rgb(255, 140, 0), ring.getColor());

		assertEquals("第1页，共2页", series(chart).label);
		assertEquals(10, values(chart).size());
		assertEquals(200f, chart.getAxisLeft().axisMaxValue, 0);
		// A leftward swipe pages forward from page 1 to page 2.
		swipe(screen, -200);
		assertEquals("第2页，共2页", series(chart).label);
		List<Entry> page = series(chart).yVals;
		assertEquals(130, (int) page.get(page.size() - 1).getVal());
		// Selecting a point writes its value and today's date into the description and tints the
		// chart background.
		chart.selectionListener.onValueSelected(page.get(page.size() - 1), 0, null);
		assertTrue(chart.description, chart.description.startsWith("130  " + day(0)));
		assertEquals(Color.rgb(227, 168, 105), ((ColorDrawable) chart.getBackground()).getColor());
		// Clearing the selection restores the column heading text.
		chart.selectionListener.onNothingSelected();
		assertEquals("检测值           时间", chart.description);
	}

	@Test
	public void toggleOpensAndClosesTheValve() throws Exception {
		DeviceChartMainActivitySingle screen = openPropane();
		View toggle = screen.findViewById(R.id.toggle_btn_valve);
		// The screen first reports the valve as open, with the toggle selected.
		waitFor(() -> "阀门状态：开".equals(text(screen, R.id.tv_middle_part_tag_valveID)) && toggle.isSelected());
		toggle.performClick();
		waitFor(() -> "阀门状态：关".equals(text(screen, R.id.tv_middle_part_tag_valveID)));
		assertFalse(toggle.isSelected());
		// The cloud's status query for this device returns 0 after the close.
		assertEquals(0, VeldeLiaWebServiceUtil.checkStatus("", MAC2, PROPANE, NAME));
		// With the device offline, the toggle only toasts a failure and the label keeps its last
		// state.
		cloud.state().setOnline(PROPANE, false);
		toggle.performClick();
		waitForToast("操作失败");
		assertEquals("阀门状态：关", text(screen, R.id.tv_middle_part_tag_valveID));
	}

	@Test
	public void refreshAsksForNewDataAndRedrawsTheRing() throws Exception {
		DeviceChartMainActivitySingle screen = openPropane();
		CircleProgressBar ring = ring(screen.findViewById(R.id.circle_above_fl_container));
		// 4 is the reading the cloud holds before any samples are added.
		waitFor(() -> ring.getProgress() == 4);
		screen.findViewById(R.id.dev_output_mid_refresh_single).performClick();
		waitFor(() -> spinning(screen, R.id.dev_output_mid_refresh_single));
		// A click while the first refresh is still spinning only toasts a wait message; it does
		// not send a second command.
		screen.findViewById(R.id.dev_output_mid_refresh_single).performClick();
		waitForToast("正在刷新...请稍后");
		waitForToast("命令发送成功");
		assertEquals("刷新: 等待探测器上传数据...", text(screen, R.id.tv_dev_output_mid_refresh_single));
		// Unlike the multi-page screen, the spinner stops as soon as the command is accepted.
		assertFalse(spinning(screen, R.id.dev_output_mid_refresh_single));
		addSamples(PROPANE, "可燃气浓度", "160");
		endUploadWait(DeviceChartMainActivitySingle.class);
		waitForToast("刷新成功");
		waitFor(() -> ring.getProgress() == 160);
		// 160 is above the orange tier, so the ring turns red.
		assertEquals(Color.rgb(255, 0, 0), ring.getColor());
		// Once data arrives, the refresh label shows a minute-resolution time stamp.
		assertTrue(text(screen, R.id.tv_dev_output_mid_refresh_single).matches("刷新: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void popupListsReadingsAndLoadsAHistoryDay() throws Exception {
		DeviceChartMainActivitySingle screen = openPropane();
		waitFor(() -> ring(screen.findViewById(R.id.circle_above_fl_container)).getProgress() == 4 && series(chart(screen)) != null);
		popup(screen, 0);
		assertEquals("设备输出信息", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		List<String> rows = tableRows();
		assertEquals("状态|时间|数据类型|值", rows.get(0));
		// One header row plus exactly one reading row: the seeded 4, with status "正常".
		assertTrue(rows.get(1), rows.get(1).matches("正常\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|可燃气浓度\\|4") && rows.size() == 2);
		popup(screen, 1);
		pickDay(day(1500));
		// The picked history day holds a single reading, 2.
		waitFor(() -> values(chart(screen)).equals(Arrays.asList(2)));
	}

	@Test
	public void upgradeOpensTheFirmwareScreenWhichHidesTheButton() throws Exception {
		DeviceChartMainActivitySingle screen = openPropane();
		View upgrade = screen.findViewById(R.id.header_btn_left);
		// Offline, the upgrade click only toasts a failure and starts no activity, so the later
		// `getNextStartedActivityForResult` sees only the online attempt.
		cloud.state().setOnline(PROPANE, false);
		upgrade.performClick();
		waitForToast("升级失败");
		cloud.state().setOnline(PROPANE, true);
		upgrade.performClick();
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(17, started.requestCode);
		assertEquals(VeldeliaFirmWareUp.class.getName(), started.intent.getComponent().getClassName());
		// The firmware screen gets the MAC, the device id and the device name.
		assertEquals(MAC2 + PROPANE + NAME, started.intent.getStringExtra("mac") + started.intent.getStringExtra("devId")
				+ started.intent.getStringExtra("name"));
		shadowOf(screen).receiveResult(started.intent, 18, null);
		assertEquals(View.GONE, upgrade.getVisibility());
	}
}
