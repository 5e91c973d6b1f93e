/*
 * Tests for RepeaterSmoke, a smoke detector screen with smoke, temperature and humidity readings.
 * Each test registers the detector on the cloud and locally through device() and adds samples. It
 * then opens the screen with open(), which waits until the smoke dial shows the given value.
 * Checks cover the status and comfort words, the background band, switching tabs, the started
 * history and environment screens, and refresh while the repeater is offline.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_output.activity.EnvirStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeaterSmokeTest extends ScreenTest {
	private static final String SMOKE = "010000000001", NAME = "无线感烟探测器";

	/**
	 * A null repeaterType is put as a null extra. The smoke dial text has no unit, unlike the
	 * temperature and humidity tabs.
	 */
	private static RepeaterSmoke open(String repeaterType, String smoke) throws Exception {
		RepeaterSmoke screen = start(RepeaterSmoke.class, "devId", SMOKE, "mac", MAC, "devType", NAME, "repeaterType", repeaterType);
		until(() -> text(screen, R.id.tv_dev_output_v2_smoke_dialGuage_value).equals(smoke));
		return screen;
	}

	@Test
	public void smokeAndTemperatureSetStatusAndComfort() throws Exception {
		device(SMOKE, NAME);
		// Each row is smoke, temperature, expected status and expected comfort. The pairs sit on
		// either side of limits: smoke 9.5 and 10, 54.9 and 55, and temperature 4.9, 14, 29.9,
		// 36.5 and 37.
		String[][] readings = {{"9.5", "4.9", "正常", "温度低"}, {"10", "14", "警惕", "较舒适"}, {"54.9", "29.9", "预警", "舒适"},
				{"55", "36.5", "报警", "较热"}, {"300", "37", "报警", "温度高"}};
		int[] bands = {BLUE, BLUE, ORANGE, RED, RED};
		for (int i = 0; i < bands.length; i++) {
			// Each pass adds newer samples, so the screen opened next is expected to show them.
			cloud.state().addSample(SMOKE, "正常", "烟检测值", readings[i][0]);
			cloud.state().addSample(SMOKE, "正常", "温度", readings[i][1]);
			RepeaterSmoke screen = open(null, readings[i][0]);
			assertEquals("环境状态:" + readings[i][2], text(screen, R.id.tv_dev_output_v2_smoke_envirStatus_description));
			assertEquals("舒适度:" + readings[i][3], text(screen, R.id.tv_dev_output_smoke_comfortLevel_description));
			assertTrue(band(screen, R.id.rl_dev_output_v2_super_smoke, bands[i]));
		}
	}

	@Test
	public void tabsPagesAndRefresh() throws Exception {
		device(SMOKE, NAME);
		cloud.state().addSample(SMOKE, "正常", "烟检测值", "20");
		cloud.state().addSample(SMOKE, "正常", "温度", "23.5");
		cloud.state().addSample(SMOKE, "正常", "湿度", "45");
		// repeaterType "02" is expected to show the tab buttons; "11" is expected to hide them at
		// the end.
		RepeaterSmoke screen = open("02", "20");
		click(screen, R.id.tv_dev_output_v2_smoke_temperature);
		until(() -> text(screen, R.id.tv_dev_output_v2_smoke_dialGuage_value).equals("23.5℃"));
		assertEquals("当前环境温度", text(screen, R.id.tv_dev_output_v2_smoke_dialGuage_description));
		click(screen, R.id.tv_dev_output_v2_smoke_ams);
		until(() -> text(screen, R.id.tv_dev_output_v2_smoke_dialGuage_value).equals("45%"));
		Button ams = (Button) screen.findViewById(R.id.tv_dev_output_v2_smoke_ams);
		// The selected tab's button is expected to be disabled and recolored, while the other tab
		// stays enabled.
		assertFalse(ams.isEnabled());
		assertEquals(screen.getResources().getColor(R.color.dev_output_v2_textColor), ams.getCurrentTextColor());
		assertTrue(screen.findViewById(R.id.tv_dev_output_v2_smoke_temperature).isEnabled());

		click(screen, R.id.rl_dev_output_smoke_historyRecords);
		// History opened from the humidity tab is expected to carry dataType 3.
		assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("dataType", -1));
		click(screen, R.id.rl_dev_output_smoke_envirStatus);
		EnvirStatusActivity envir = Robolectric.buildActivity(EnvirStatusActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(text(envir, R.id.tv_dev_output_v2_envir_status_activity_item3_detail).startsWith("35≤烟雾浓度<55"));

		// An offline repeater is expected to make the refresh button report the device as offline.
		cloud.state().setOnline(REPEATER, false);
		click(screen, R.id.smoke_ripple_round_button_background_img);
		until(() -> "设备不在线".equals(toast()));
		assertEquals(View.GONE, open("11", "20").findViewById(R.id.ll_dev_output_v2_smoke_radio_btn).getVisibility());
	}
}
