/*
 * Robolectric tests for the device settings screen (DevSettingActivity) and the firmware screen it
 * opens (VeldeliaFirmWareUp). The tests seed device rows and cloud state, click through dialogs
 * and check toasts, result codes, the local database and the parameters logged by the cloud. The
 * firmware screen works against a time limit, so `later` advances the main looper clock by whole
 * seconds to fire its delayed checks. Result codes seen here: 17 as the request code for the
 * firmware screen, 18 and 19 as its success and failure results, 165 after back, and 241 after
 * delete.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaHomePage;
import com.veldelia.android.activity.VeldeliaFirmWareUp;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.device_output.activity.DevSettingActivity;
import com.veldelia.android.utils.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DevSettingTest extends ScreenTest {
	private static final String NAME = "依爱无线中继器", SMOKE = "010000000001";

	private static DevSettingActivity open(String devId) {
		return start(DevSettingActivity.class, "devId", devId);
	}

	/**
	 * Runs every main-thread task due within the given span, including the firmware screen's
	 * timers.
	 */
	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void firmwareUpgradePollsUntilVersionsMatch() throws Exception {
		row(REPEATER, NAME, MAC);
		DevSettingActivity screen = open(REPEATER);
		// The shown version starts at 1.0.0, with the update icon visible because a newer version
		// exists.
		until(() -> text(screen, R.id.tv_dev_output_v2_setting_current_version).equals("1.0.0"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dev_output_v2_setting_hardware_update_icon).getVisibility());
		click(screen, R.id.tv_dev_out_put_v2_setting_hardware_update_container);
		click(dialog(), R.id.dev_output_v2_hardware_update_dialog_ok);
		until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(17, started.requestCode);
		VeldeliaFirmWareUp up = Robolectric.buildActivity(VeldeliaFirmWareUp.class, started.intent).setup().get();
		until(() -> up.findViewById(R.id.finish_firmware_text).getVisibility() == View.VISIBLE);
		// 65 seconds gives the polling time to see the new version and finish with 18.
		later(65);
		assertEquals(18, shadowOf(up).getResultCode());
		shadowOf(screen).receiveResult(started.intent, 18, null);
		assertEquals("1.0.1", text(screen, R.id.tv_dev_output_v2_setting_current_version));
		assertEquals(View.GONE, screen.findViewById(R.id.dev_output_v2_setting_hardware_update_icon).getVisibility());
	}

	@Test
	public void firmwareUpgradeFailsAfterItsTimeLimit() throws Exception {
		ActivityController<VeldeliaFirmWareUp> up = Robolectric.buildActivity(VeldeliaFirmWareUp.class,
				new Intent().putExtra("mac", MAC2).putExtra("devId", PROPANE)).setup();
		until(() -> last("getFirmwareVersion") != null);
		// 60 seconds without a matching version shows the failure text.
		later(60);
		assertEquals(up.get().getString(R.string.fail_firmware_str), text(up.get(), R.id.finish_firmware_text));
		// Two seconds later it sets result 19 and finishes itself.
		later(2);
		assertEquals(19, shadowOf(up.get()).getResultCode());
		assertTrue(up.get().isFinishing());
		up.destroy();
	}

	@Test
	public void firmwareScreenClosedBeforeItsTimeLimitShowsNoFailure() throws Exception {
		ActivityController<VeldeliaFirmWareUp> up = Robolectric.buildActivity(VeldeliaFirmWareUp.class,
				new Intent().putExtra("mac", MAC2).putExtra("devId", PROPANE)).setup();
		until(() -> last("getFirmwareVersion") != null);
		// Destroyed before the 60-second limit, so when the timer falls due it must neither show
		// the failure nor finish.
		up.pause().stop().destroy();
		later(62);
		assertEquals(View.GONE, up.get().findViewById(R.id.finish_firmware_text).getVisibility());
		assertFalse(up.get().isFinishing());
	}

	@Test
	public void locationDetailsContactsAndBack() throws Exception {
		row(REPEATER, NAME, MAC);
		DevSettingActivity screen = open(REPEATER);
		click(screen, R.id.tv_dev_out_put_v2_setting_location_container);
		Dialog edit = dialog();
		click(edit, R.id.dev_output_v2_setting_location_dialog_ok);
		until(() -> "请输入内容".equals(toast()));
		// An empty location is refused with a toast, and the dialog stays open.
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.tv_dev_output_v2_setting_location_dialog_content)).setText("阳台");
		click(edit, R.id.dev_output_v2_setting_location_dialog_ok);
		until(() -> text(screen, R.id.tv_dev_output_v2_setting_location_desc).equals("安装位置：阳台"));
		assertEquals("修改成功", toast());
		assertEquals("阳台", devices().query("1001", REPEATER).getLocation());
		// The new location is saved both locally and in the `editLocation` call to the cloud.
		assertEquals("阳台", last("editLocation").get("location"));

		click(screen, R.id.tv_dev_out_put_v2_setting_device_detail_container);
		ListView details = (ListView) dialog().findViewById(R.id.lv_dev_output_v2_setting_dev_info);
		assertEquals("设备类型 : " + NAME, text(details.getAdapter().getView(0, null, details), R.id.tv_dev_output_v2_setting_dev_info_dialog_content));
		click(screen, R.id.dev_output_v2_setting_dev_person_btn);
		assertEquals(REPEATER, shadowOf(screen).getNextStartedActivity().getStringExtra("devId"));
		screen.onBackPressed();
		// Back returns result 165 to the caller.
		assertEquals(165, shadowOf(screen).getResultCode());
	}

	@Test
	public void deleteDirectOrThroughTheRepeater() throws Exception {
		row(PROPANE, "丙烷气体探测器", MAC2);
		DevSettingActivity propane = open(PROPANE);
		// Factory reset is not offered for the propane device.
		assertEquals(View.GONE, propane.findViewById(R.id.tv_dev_out_put_v2_device_restoreFactorySettings_container).getVisibility());
		click(propane, R.id.dev_output_v2_setting_dev_delete_btn);
		confirm();
		until(propane::isFinishing);
		// A direct delete finishes with 241 and removes the local device row.
		assertEquals(241, shadowOf(propane).getResultCode());
		assertNull(devices().query("1001", PROPANE));

		device(SMOKE, "无线感烟探测器");
		MyApplication.getInstance().getAlarmMessageDB().addMessage("",
				new AlarmMessage(1001, SMOKE, "卧室", "2026-01-01 08:00:00", "无线感烟探测器 报警", true, false));
		DevSettingActivity smoke = open(SMOKE);
		click(smoke, R.id.dev_output_v2_setting_dev_delete_btn);
		confirm();
		// Deleting a device that sits behind the repeater shows a waiting dialog while the command
		// is verified.
		assertTrue(dialog().isShowing());
		until(smoke::isFinishing);
		assertEquals(241, shadowOf(smoke).getResultCode());
		// This delete goes through `verifyCommand` with flag type 5, and its stored alarm messages
		// are removed with the device.
		assertEquals("5", last("verifyCommand").get("flagType"));
		assertNull(devices().query("1001", SMOKE));
		assertEquals(0, MyApplication.getInstance().getAlarmMessageDB().getSumRows("1001", SMOKE));
	}

	@Test
	public void factoryResetIsVerifiedAndAnnounced() throws Exception {
		row(REPEATER, NAME, MAC);
		click(open(REPEATER), R.id.tv_dev_out_put_v2_device_restoreFactorySettings_container);
		click(dialog(), R.id.dev_output_v2_hardware_update_dialog_ok);
		// A successful reset sends the devices refresh broadcast.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.veldelia.rfdevices.refresh".equals(i.getAction())));
		// The reset is verified with flag type 6.
		assertEquals("6", last("verifyCommand").get("flagType"));
		until(() -> "恢复出厂设置成功".equals(toast()));
		ListView list = (ListView) Robolectric.buildActivity(VeldeLiaHomePage.class).setup().get().findViewById(R.id.lv_devicecenter_list);
		// A freshly opened home page then lists two devices.
		until(() -> list.getAdapter().getCount() == 2);
	}
}
