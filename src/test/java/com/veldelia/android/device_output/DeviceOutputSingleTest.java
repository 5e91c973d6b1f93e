/*
 * Robolectric tests for the DeviceOutputSingle screen of a methane detector. Each test first seeds
 * a local device row with row(), then opens the screen with devId, mac and name extras against the
 * shared cloud server. Tests add cloud samples, push alarms or click buttons, and use until() to
 * poll for results that arrive later. They then check view texts, toasts, the background band and
 * the parameters that last() finds in the cloud call log.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.device_output.activity.EnvirStatusActivity;
import com.veldelia.android.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DeviceOutputSingleTest extends ScreenTest {
	private static final String NAME = "甲烷气体探测器";

	/**
	 * Extras go to start() as name/value pairs; MAC is the repeater address that the base class
	 * shares.
	 */
	private static DeviceOutputSingle open(String devId) {
		return start(DeviceOutputSingle.class, "devId", devId, "mac", MAC, "name", NAME);
	}

	/**
	 * Polls until the dial shows the value followed by a percent sign, so passing "9" waits for
	 * "9%"; a plain assert could run before the reading is displayed.
	 */
	private static void shows(DeviceOutputSingle screen, String value) throws Exception {
		until(() -> text(screen, R.id.tv_dev_output_v2_dialGuage_value).equals(value + "%"));
	}

	@Test
	public void latestReadingSetsStatusAndBand() throws Exception {
		row(METHANE, NAME, MAC);
		// Each pair is a reading and the status word expected for it. bands holds the expected
		// background, so 1.5 and 4 both expect blue, 5 expects orange and 8 expects red.
		String[][] readings = {{"1.5", "正常"}, {"4", "警惕"}, {"5", "预警"}, {"8", "报警"}};
		int[] bands = {BLUE, BLUE, ORANGE, RED};
		DeviceOutputSingle screen = null;
		for (int i = 0; i < bands.length; i++) {
			// Each pass adds a newer sample and opens a fresh screen, so the latest sample is the
			// one expected on the dial.
			cloud.state().addSample(METHANE, "正常", "甲烷浓度", readings[i][0]);
			shows(screen = open(METHANE), readings[i][0]);
			assertEquals("环境状态:" + readings[i][1], text(screen, R.id.tv_dev_output_envirStatus_description));
			assertTrue(band(screen, R.id.rl_dev_output_v2_super_single, bands[i]));
		}
		// The lambda needs an effectively final copy of the last screen opened in the loop.
		final DeviceOutputSingle last = screen;
		until(() -> text(last, R.id.tv_dev_output_v2_totalRunTime).equals("运行时间：800小时"));
		// The expected name differs from the NAME extra and from the row's type, so the header is
		// not taken from what the test passed in.
		assertEquals("天然气探测器", text(screen, R.id.tv_dev_output_v2_devName));
		assertEquals("安装位置：厨房", text(screen, R.id.tv_dev_output_v2_location));
	}

	@Test
	public void refreshAsksForNewDataAndRedraws() throws Exception {
		row(METHANE, NAME, MAC);
		DeviceOutputSingle screen = open(METHANE);
		// The seeded cloud state supplies the reading of 2 before any sample is added.
		shows(screen, "2");
		// The first click comes before the new sample. Only what follows the second click, made
		// after a 500 ms pause, is checked.
		click(screen, R.id.ripple_round_button_background_img);
		cloud.state().addSample(METHANE, "报警", "甲烷浓度", "9");
		Thread.sleep(500);
		click(screen, R.id.ripple_round_button_background_img);
		until(() -> "正在刷新...请稍后".equals(toast()));
		shows(screen, "9");
		// Once the new reading is shown, the latest toast is expected to be the success message
		// rather than the refreshing one.
		assertEquals("检测成功", toast());
		assertEquals("环境状态:报警", text(screen, R.id.tv_dev_output_envirStatus_description));
		// Taking the repeater offline, not the detector itself, is expected to make refresh report
		// the device as offline.
		cloud.state().setOnline(REPEATER, false);
		click(screen, R.id.ripple_round_button_background_img);
		until(() -> "设备不在线".equals(toast()));
	}

	@Test
	public void valveClosesAfterConfirm() throws Exception {
		row(METHANE, NAME, MAC);
		click(open(METHANE), R.id.rl_dev_output_valveStatus);
		// Clicking the valve row is expected to open a confirmation first. Nothing is checked on
		// the cloud until confirm() presses the positive button.
		assertEquals("关闭后需手动复位，确认关闭？", shadowOf((AlertDialog) dialog()).getMessage());
		confirm();
		until(() -> "关闭成功".equals(toast()));
		// last() gives the parameters of the most recent onAndOffValve call, so this shows the
		// request named this detector.
		assertEquals(METHANE, last("onAndOffValve").get("devId"));
	}

	@Test
	public void pushedAlarmRaisesBadgeRedrawsAndIsStored() throws Exception {
		row(METHANE, NAME, MAC);
		// One stored alarm for user 1001 and this device before the screen opens makes the badge
		// start at 1.
		MyApplication.getInstance().getAlarmMessageDB()
				.addMessage("", new AlarmMessage(1001, METHANE, "厨房", "2026-01-01 07:00:00", NAME + " 正常", true, false));
		DeviceOutputSingle screen = open(METHANE);
		assertEquals("1", text(screen, R.id.tv_dev_output_single_alart_info_count));
		shows(screen, "2");
		// push() drains the looper, so the badge can be asserted at once; the dial still needs
		// shows().
		push(METHANE, NAME, "报警", "6");
		assertEquals("2", text(screen, R.id.tv_dev_output_single_alart_info_count));
		shows(screen, "6");
		// The pushed status is 报警, but value 6 is expected to show 预警, the same band as 5 in the
		// first test. The status follows the value.
		assertEquals("环境状态:预警", text(screen, R.id.tv_dev_output_envirStatus_description));
		// The pushed alarm is also expected to be stored, which gives two rows for this user and
		// device.
		assertEquals(2, MyApplication.getInstance().getAlarmMessageDB().getSumRows("1001", METHANE));
	}

	@Test
	public void pushBeforeAnyReadingOnlyCounts() throws Exception {
		// This devId has no cloud samples, so run time is expected to show the unavailable text.
		row("040000000009", NAME, MAC);
		DeviceOutputSingle screen = open("040000000009");
		until(() -> text(screen, R.id.tv_dev_output_v2_totalRunTime).equals("运行时间：暂时无法获取"));
		push("040000000009", NAME, "报警", "6");
		// With no reading loaded, the push is only checked through the badge.
		assertEquals("1", text(screen, R.id.tv_dev_output_single_alart_info_count));
	}

	@Test
	public void uncaughtExceptionsGoOn() throws Exception {
		row(METHANE, NAME, MAC);
		// passesOnUncaught takes a ready Intent, so the extras are put on it directly.
		passesOnUncaught(DeviceOutputSingle.class, new Intent().putExtra("devId", METHANE).putExtra("mac", MAC).putExtra("name", NAME));
	}

	@Test
	public void rowsOpenTheirScreensAndSettingsResultsComeBack() throws Exception {
		row(METHANE, NAME, MAC);
		DeviceOutputSingle screen = open(METHANE);
		click(screen, R.id.rl_dev_output_envirStatus);
		// The environment screen is built from the intent the click started, so its texts depend
		// on what this screen sent.
		EnvirStatusActivity envir = Robolectric.buildActivity(EnvirStatusActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("4.报警", text(envir, R.id.tv_dev_output_v2_envir_status_activity_item4_title));
		assertTrue(text(envir, R.id.tv_dev_output_v2_envir_status_activity_item1_detail).startsWith("天燃气浓度≤2%LEL"));
		click(screen, R.id.rl_dev_output_historyRecords);
		assertEquals(NAME, shadowOf(screen).getNextStartedActivity().getStringExtra("devType"));
		click(screen, R.id.iv_dev_output_v2_setting_img);
		// The settings request is kept so that results can be delivered back to the screen under
		// its intent.
		IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		// Changing the stored location before delivering result code 0xa5 (165) shows that this
		// code makes the screen reread the location.
		devices().updateLocation(1001, "阳台", METHANE);
		shadowOf(screen).receiveResult(settings.intent, 0xa5, null);
		assertEquals("安装位置：阳台", text(screen, R.id.tv_dev_output_v2_location));
		// Result code 241 is expected to become this screen's own result and to finish it.
		shadowOf(screen).receiveResult(settings.intent, 241, null);
		assertEquals(241, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}
}
