/*
 * Tests the configuration screen for a device that has already joined the network. It lists the
 * device's JSON configuration as rows, sends the edited values back over the device's socket, and
 * then registers the device with the cloud under a location. A device is discovered by
 * transmitting settings through the FTC_Service singleton, and its JSON and socket are stored in
 * the static found-device maps that the screen reads by key. The helpers app, text, waitFor and
 * added come from VeldeLiaConnectionTest. The cloud server runs once per class, while the device,
 * the transmission, the property and both maps are cleared after every test, so no test sees
 * another's device.
 */
package com.veldelia.android.activity;

import static com.veldelia.android.activity.VeldeLiaConnectionTest.added;
import static com.veldelia.android.activity.VeldeLiaConnectionTest.app;
import static com.veldelia.android.activity.VeldeLiaConnectionTest.text;
import static com.veldelia.android.activity.VeldeLiaConnectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.ftc_service.FTC_Listener;
import com.belderix.ftc_service.FTC_Service;
import com.veldelia.android.StandIns;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.device.EasyLinkDevice;

import java.net.Socket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VeldeLiaConfigActivityTest {
	/**
	 * This key is used for both static maps and is passed as the devicekey extra, so the screen
	 * finds what deviceWaiting stored.
	 */
	private static final String KEY = "EMW(1A2B3C)";
	/**
	 * In the tests below, a node with an S list gets a select button, a node with P 'R' gets a
	 * disabled control, and a node whose C is a list is a group. The root group 设备 has no control,
	 * and the nested group 高级 opens a detail screen.
	 */
	private static final String CONFIG = "{'MAC':'C8:93:46:1A:2B:3C','DI':'050000000010','C':[{'N':'设备','C':["
			+ "{'N':'模式','P':'RW','C':'auto','S':['auto','manual']},{'N':'报警音','P':'RW','C':true},"
			+ "{'N':'名称','P':'RW','C':'丙烷'},{'N':'版本','P':'R','C':'1.0.2'},"
			+ "{'N':'高级','C':[{'N':'阈值','P':'RW','C':10,'S':[10,20]}]}]}]}";
	private static CloudServer cloud;
	private EasyLinkDevice device;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@After
	public void stopDevice() throws Exception {
		if (device != null) {
			device.stop();
		}
		// FTC_Service is a singleton that outlives each test, so its transmission is stopped here
		// explicitly.
		FTC_Service.getInstence().stopTransmitting();
		System.clearProperty("veldelia.easylink.device");
		VeldeLiaConstants.findedDevicesList.clear();
		VeldeLiaConstants.findedDevicesSocketList.clear();
	}

	/** The configurable device has joined and waits on its socket, stored as the app stores found devices. */
	private void deviceWaiting() throws Exception {
		// reload resets the cloud state, so added() only finds calls made by the current test.
		cloud.state().reload();
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("userid", 1001).putString("token", "").commit();
		device = new EasyLinkDevice(new JSONObject(CONFIG));
		// start(0) binds a free port, and the address is published through the property that is
		// cleared in stopDevice.
		System.setProperty("veldelia.easylink.device", "127.0.0.1:" + device.start(0));
		// The callback stores the device's JSON and socket under KEY in the same maps the app uses
		// for found devices.
		FTC_Service.getInstence().transmitSettings("HomeNet", "homepw", 0, new FTC_Listener() {
			public void onFTCfinished(Socket socket, String json) {
				VeldeLiaConstants.findedDevicesList.put(KEY, json);
				VeldeLiaConstants.findedDevicesSocketList.put(KEY, socket);
			}

			public void isSmallMTU(int mtu) {
			}
		});
		// The callback arrives on another thread, so the test polls until the socket is stored.
		waitFor(() -> VeldeLiaConstants.findedDevicesSocketList.containsKey(KEY));
	}

	/** The control next to the row named name. */
	private static View control(Activity activity, String name) {
		ViewGroup list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
				// Child 0 of a row is its label and child 1 its control. Group header rows have
				// only a label, so they yield null.
				return row.getChildCount() > 1 ? row.getChildAt(1) : null;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps the select button of row name and picks option from the select list. */
	private static void select(Activity activity, String name, int option, String shown) {
		control(activity, name).performClick();
		// Robolectric only records started activities, so the recorded intent is used to build the
		// select list by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(VeldeLiaConfigSelectListActivity.class, intent).setup().get();
		ListView options = list.findViewById(R.id.lv_config_select_list);
		assertEquals(name, text(list, R.id.tv_config_select_title));
		// The current value is the first option, so position 0 is checked when the list opens.
		assertEquals(0, options.getCheckedItemPosition());
		options.performItemClick(null, option, option);
		assertTrue(list.isFinishing());
		assertEquals(2, shadowOf(list).getResultCode());
		// The list's result is handed back with code 2, which makes the caller relabel the row's
		// button.
		shadowOf(activity).receiveResult(intent, 2, shadowOf(list).getResultIntent());
		// String values are shown quoted and numbers plain, each followed by " >", for example
		// "\"manual\" >" and "20 >".
		assertEquals(shown, ((Button) control(activity, name)).getText().toString());
	}

	@Test
	public void settingsGoToTheDeviceAndTheDeviceIsRegisteredWithALocation() throws Exception {
		deviceWaiting();
		Activity config = Robolectric.buildActivity(VeldeLiaConfigActivity.class,
				new Intent().putExtra("devicekey", KEY).putExtra("serialNum", "050000000010")).setup().get();
		assertEquals("设备", ((TextView) ((ViewGroup) ((ViewGroup) config.findViewById(R.id.list)).getChildAt(0)).getChildAt(0)).getText());
		assertNull(control(config, "设备"));
		assertFalse(control(config, "版本").isEnabled());
		select(config, "模式", 1, "\"manual\" >");
		CheckBox sound = (CheckBox) control(config, "报警音");
		assertTrue(sound.isChecked());
		// This toggles the alarm sound from its configured true to false.
		sound.performClick();
		((EditText) control(config, "名称")).setText("丙\"烷");

		// A group row opens a detail screen for its children, started through the same
		// recorded-intent path.
		control(config, "高级").performClick();
		Activity detail = Robolectric.buildActivity(VeldeLiaConfigDetailActivity.class,
				shadowOf(config).getNextStartedActivity()).setup().get();
		assertEquals("高级", text(detail, R.id.header_text));
		select(detail, "阈值", 1, "20 >");

		// The right header button sends the settings, and the device records the raw message it
		// receives.
		config.findViewById(R.id.header_btn_right).performClick();
		waitFor(() -> device.reply != null);
		// The body follows the blank line, so adding 4 to the index skips the four characters
		// "\r\n\r\n" before parsing the JSON.
		JSONObject sent = new JSONObject(device.reply.substring(device.reply.indexOf("\r\n\r\n") + 4));
		assertEquals("manual", sent.get("模式"));
		assertEquals(false, sent.get("报警音"));
		assertEquals("丙\"烷", sent.get("名称"));
		assertEquals(20, sent.get("阈值"));
		// Four keys means only the writable leaf values were sent, with nothing for the read-only
		// 版本 or the group names.
		assertEquals(4, sent.length());
		// The socket is removed from the map once the answer has been sent, and the location
		// dialog then follows.
		waitFor(() -> VeldeLiaConstants.findedDevicesSocketList.isEmpty());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The barcode field is prefilled from the serialNum extra.
		assertEquals("050000000010", ((EditText) dialog.findViewById(R.id.et_dialog_barcode)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button, so the toast and any cloud call can be
		// observed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入设备位置信息", ShadowToast.getTextOfLatestToast());
		// With an empty location, the screen shows the toast, sends no addEquipment call and stays
		// open.
		assertNull(added(cloud));
		assertFalse(config.isFinishing());
		((EditText) dialog.findViewById(R.id.et_dialog_location)).setText("厨房");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> params = added(cloud).params;
		assertEquals("050000000010", params.get("devId"));
		// The device type comes from the serial's leading "05", which matches the mapping checked
		// in typesFromTheSerialNumber.
		assertEquals("丙烷气体探测器", params.get("devType"));
		assertEquals("厨房", params.get("location"));
		assertEquals("C8:93:46:1A:2B:3C", params.get("mac"));
	}

	@Test
	public void missingEmptyOrOddConfigsOpenWithoutCrashing() {
		// The three cases are no config key at all, a group with an empty child list, and a group
		// with no child list.
		String[] configs = { null, "{'C':[{'N':'设备','C':[]}]}", "{'C':[{'N':'设备'}]}" };
		for (int i = 0; i < configs.length; i++) {
			if (configs[i] != null) {
				VeldeLiaConstants.findedDevicesList.put(KEY, configs[i]);
			}
			Activity config = Robolectric.buildActivity(VeldeLiaConfigActivity.class,
					new Intent().putExtra("devicekey", configs[i] == null ? null : KEY)).setup().get();
			ExpandableListAdapter groups = ((ExpandableListView) config.findViewById(R.id.list)).getExpandableListAdapter();
			// Only the second case yields a group, and that group has no children. In the other
			// two cases the second check compares 0 with 0.
			assertEquals(i == 1 ? 1 : 0, groups.getGroupCount());
			assertEquals(0, i == 1 ? groups.getChildrenCount(0) : 0);
		}
	}

	@Test
	public void typesFromTheSerialNumber() {
		// The activity is constructed without running its lifecycle, so reflection is used to
		// reach its private field and method.
		VeldeLiaConfigActivity config = new VeldeLiaConfigActivity();
		String[][] types = { { "03", "多功能感烟探测器" }, { "04", "甲烷气体探测器" }, { "05", "丙烷气体探测器" },
				{ "06", "氢气气体探测器" }, { "07", "一氧化碳气体探测器" }, { "", "依爱无线中继器" }, { "10", null } };
		for (String[] type : types) {
			// currentType is cleared before each row, so a value left from the previous row cannot
			// satisfy a null expectation such as the one for "10".
			ReflectionHelpers.setField(config, "currentType", null);
			// The serial is the two-digit prefix followed by ten digits. An empty prefix gives an
			// empty serial, which is expected to map to 依爱无线中继器.
			ReflectionHelpers.setField(config, "serialNum", type[0].isEmpty() ? "" : type[0] + "0000000001");
			ReflectionHelpers.callInstanceMethod(config, "getCurrentType");
			assertEquals(type[1], ReflectionHelpers.getField(config, "currentType"));
		}
	}
}
