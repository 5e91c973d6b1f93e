/*
 * Robolectric tests for the device record screen (VeldeLiaChartActivity). The screen shows the
 * latest readings in a coloured list, loads two chart pages into WebViews, and offers a valve
 * button and a refresh icon. The tests seed the `cloud` state, open the screen, and read the list
 * through its adapter and the WebViews through their last loaded HTML. Delayed reloads are driven
 * by idling the main looper for a few seconds.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaChartActivity;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VeldeLiaChartTest extends ChartScreens {
	private static final String PROPANE_NAME = "丙烷气体探测器", REPEATER = "020000000001";

	/**
	 * The HTML most recently passed to `loadDataWithBaseURL` on that WebView.
	 */
	private static String page(VeldeLiaChartActivity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsRecordTableWithColoursAndBothChartPages() throws Exception {
		addSamples(SMOKE, "温度", "35");
		addSamples(SMOKE, "湿度", "30");
		addSamples(SMOKE, "烟检测值", "150");
		VeldeLiaChartActivity screen = open(VeldeLiaChartActivity.class, "devId", SMOKE, "mac", MAC, "name", "多功能感烟探测器");
		ListView list = (ListView) screen.findViewById(R.id.myDeviceInfoList);
		assertEquals(Arrays.asList("烟检测值|150", "温度|35°C", "湿度|30%"), readings(rows(list.getAdapter(), list)));
		// Each reading type has its own colour for these values: smoke 150 red, temperature 35
		// orange-red, humidity 30 gold. Rows 1 to 3 are used because row 0 is the table header.
		assertEquals(Arrays.asList(Color.rgb(255, 0, 0), Color.rgb(255, 36, 0), Color.rgb(207, 181, 59)),
				Arrays.asList(color(list.getAdapter().getView(1, null, list)), color(list.getAdapter().getView(2, null, list)),
						color(list.getAdapter().getView(3, null, list))));
		assertEquals("设备信息|编号: 030000000001|类型: 多功能感烟探测器", text(screen, R.id.header_text) + "|" + text(screen, R.id.tag_pDevID) + "|"
				+ text(screen, R.id.tag_pDevType));
		assertEquals(Arrays.asList(View.GONE, View.GONE), shown(screen, R.id.header_btn_left, R.id.header_btn_right));
		assertEquals(R.drawable.ei_multi, shadowOf(((ImageView) screen.findViewById(R.id.resetImage)).getDrawable()).getCreatedFromResId());
		// The column chart comes from the packaged asset SWF and carries the latest smoke value,
		// 150.
		assertTrue(page(screen, R.id.webview), page(screen, R.id.webview).contains("file:///android_asset/INFOSOFTGLOBAL.COM/Column2D.swf")
				&& page(screen, R.id.webview).contains("\"value\":\"150\""));
		// The line page loads its chart with null JSON data.
		assertTrue(page(screen, R.id.linewebview).contains("ScrollLine2D.swf") && page(screen, R.id.linewebview).contains("setJSONData(null)"));
	}

	@Test
	public void valveButtonSwitchesTheValveAndReloadsTheTable() throws Exception {
		VeldeLiaChartActivity screen = open(VeldeLiaChartActivity.class, "devId", PROPANE, "mac", MAC2, "name", PROPANE_NAME);
		assertEquals(R.drawable.ei_c3h8, shadowOf(((ImageView) screen.findViewById(R.id.resetImage)).getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.header_btn_right).performClick();
		// The valve click has changed the status the cloud reports for this device.
		assertEquals(0, VeldeLiaWebServiceUtil.checkStatus("", MAC2, PROPANE, PROPANE_NAME));
		addSamples(PROPANE, "可燃气浓度", "141");
		shadowOf(Looper.getMainLooper()).idle();
		// After one idle, the right header button reads "输出".
		assertEquals("输出", text(screen, R.id.header_btn_right));
		// The table reloads after a delay; five seconds of looper time lets it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ListView list = (ListView) screen.findViewById(R.id.myDeviceInfoList);
		assertEquals(Arrays.asList("可燃气浓度|141"), readings(rows(list.getAdapter(), list)));
		// 141 is coloured red.
		assertEquals(Color.rgb(255, 0, 0), color(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void refreshRecoloursRecycledRowsAndKeepsThemWhenTheTableEmpties() throws Exception {
		addSamples(REPEATER, "温度", "35");
		VeldeLiaChartActivity screen = open(VeldeLiaChartActivity.class, "devId", REPEATER, "mac", MAC, "name", "依爱无线中继器");
		ListView list = (ListView) screen.findViewById(R.id.myDeviceInfoList);
		// An alarm-coloured row view is kept so it can be passed back as a recycled view.
		View alarm = list.getAdapter().getView(1, null, list);
		addSamples(REPEATER, "温度", "20");
		screen.findViewById(R.id.resetImage).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("温度|20°C"), readings(rows(list.getAdapter(), list)));
		// A recycled row must be recoloured for its new value, matching a freshly inflated row for
		// the 20°C reading.
		assertEquals(color(list.getAdapter().getView(1, null, list)), color(list.getAdapter().getView(1, alarm, list)));
		screen.findViewById(R.id.resetImage).performClick();
		// The state is reloaded after the click, so the refresh runs once the readings are gone.
		cloud.state().reload(); // the readings are gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// An empty answer leaves the last rows on screen.
		assertEquals(Arrays.asList("温度|20°C"), readings(rows(list.getAdapter(), list)));
	}

	@Test
	public void refreshIconShowsTheCloudsAnswer() {
		// Each case is device id, MAC and expected toast: a known device, an unknown id, and a
		// known id with another MAC.
		String[][] cases = { { PROPANE, MAC2, "查询成功" }, { "059999999999", MAC2, "查询失败，请重试" }, { PROPANE, MAC, "查询错误，请重试" } };
		for (String[] c : cases) {
			VeldeLiaChartActivity screen = open(VeldeLiaChartActivity.class, "devId", c[0], "mac", c[1], "name", PROPANE_NAME);
			screen.findViewById(R.id.resetImage).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
