/*
 * One test of RepeaterIntrusion, an intrusion detector screen under the repeater. The armed state
 * is set on the cloud, and the screen must show it. The button then disarms through the device
 * commands. A reopened screen must show the new state, and the schedule row must open
 * VeldeLiaSetGuard for a result.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaSetGuard;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RepeaterIntrusionTest extends ScreenTest {
	private static final String INTRUSION = "080000000001", NAME = "入侵探测器";

	@Test
	public void armedFromCloudDisarmsThroughSendAndVerifyAndOpensSchedule() throws Exception {
		device(INTRUSION, NAME);
		// Arming the detector on the cloud with a schedule means the screen should open showing
		// armed and offering to disarm.
		VeldeLiaWebServiceUtil.setDeviceModal("", 1001, INTRUSION, "08:00", "18:00", 0, "周日:", "防盗", 1, "", 0);
		RepeaterIntrusion screen = start(RepeaterIntrusion.class, "devId", INTRUSION, "mac", MAC);
		until(() -> text(screen, R.id.tv_dev_output_v2_intrusion_gardStatus_description).equals("状态：布防"));
		assertEquals("撤防", text(screen, R.id.tv_dev_output_v2_intrusion_ripple_btn_text));
		assertEquals(NAME, text(screen, R.id.tv_dev_output_v2_intrusion_devName));
		// Two clicks are made; only what follows the second is checked.
		click(screen, R.id.intrusion_ripple_round_button_background_img);
		click(screen, R.id.intrusion_ripple_round_button_background_img);
		assertEquals("正在设置...请稍后", toast());
		until(() -> text(screen, R.id.tv_dev_output_v2_intrusion_gardStatus_description).equals("状态：撤防"));
		assertEquals("布防", text(screen, R.id.tv_dev_output_v2_intrusion_ripple_btn_text));
		assertEquals("命令发送成功", toast());
		assertEquals("0", last("setDeviceOnGuard").get("status"));
		// Disarming is expected to use verifyCommand flagType 9, unlike the 11 used on the guard
		// schedule screen.
		assertEquals("9", last("verifyCommand").get("flagType"));
		RepeaterIntrusion reopened = start(RepeaterIntrusion.class, "devId", INTRUSION, "mac", MAC);
		// The reopened screen's loading threads are nested classes of RepeaterIntrusion. Joining
		// each one before idle() lets the state be checked without polling.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(RepeaterIntrusion.class.getName() + "$")) {
				thread.join();
			}
		}
		idle();
		assertEquals("状态：撤防", text(reopened, R.id.tv_dev_output_v2_intrusion_gardStatus_description));

		click(screen, R.id.rl_dev_output_v2_intrusion_addGard);
		IntentForResult guard = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(VeldeLiaSetGuard.class.getName(), guard.intent.getComponent().getClassName());
		// The schedule screen is expected to open with request code 161 for this devId and
		// isAllGuard 0; the default of -1 catches a missing extra.
		assertEquals(161, guard.requestCode);
		assertEquals(INTRUSION, guard.intent.getStringExtra("devId"));
		assertEquals(0, guard.intent.getIntExtra("isAllGuard", -1));
		// Result code 241 from the schedule screen is expected to be passed on and to finish this
		// screen.
		shadowOf(screen).receiveResult(guard.intent, 241, null);
		assertEquals(241, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}
}
