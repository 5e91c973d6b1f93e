/*
 * Tests the add-device screen. It picks its guide image and text from the currentType preference,
 * fills in the current SSID and the password saved for it, and offers a room picker. On connect it
 * saves the password and starts the connecting screen for a result. Without Wi-Fi it shows a
 * no-network dialog instead. The static sIsNetworkAlertVisible flag outlives each activity, so it
 * is reset before every test to keep one test's dialog from affecting the next.
 */
package com.veldelia.android.activity;

import static com.veldelia.android.activity.VeldeLiaConnectionTest.app;
import static com.veldelia.android.activity.VeldeLiaConnectionTest.joined;
import static com.veldelia.android.activity.VeldeLiaConnectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.veldelia.android.view.DropEditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VeldeLiaDevicesAddTest {

	@Before
	public void reset() {
		VeldeLiaDevicesAdd.sIsNetworkAlertVisible = false;
	}

	private static VeldeLiaDevicesAdd open(String type) {
		// The screen reads the device type from the currentType key of the config preferences.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("currentType", type).commit();
		return Robolectric.buildActivity(VeldeLiaDevicesAdd.class).setup().get();
	}

	private static int guide(VeldeLiaDevicesAdd add) {
		// Returns the resource id that the guide image's background was created from.
		return shadowOf(add.findViewById(R.id.img_sign).getBackground()).getCreatedFromResId();
	}

	@Test
	public void wifiPageFillsTheNetworkAndOpensTheConnectingScreen() {
		joined("HomeNet");
		// Passwords are saved per SSID in the SSID_PASSWORD preferences, so the field is prefilled
		// with "homepw".
		app().getSharedPreferences("SSID_PASSWORD", Context.MODE_PRIVATE).edit().putString("HomeNet", "homepw").commit();
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		VeldeLiaDevicesAdd add = open("6037型智能网关");
		assertEquals(R.drawable.repeater_lora_add_image, guide(add));
		assertEquals("接通电源，长按按键3 ~ 5秒\n确认设备处于图中的待连接状态", text(add, R.id.tv_add_device_directions));
		assertEquals("HomeNet", text(add, R.id.tv_ssid));
		assertFalse(add.findViewById(R.id.tv_ssid).isEnabled());
		EditText psd = add.findViewById(R.id.et_wifi_psd);
		assertEquals("homepw", psd.getText().toString());
		add.findViewById(R.id.img_psd_visible).performClick();
		assertTrue(psd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		add.findViewById(R.id.img_psd_visible).performClick();
		assertTrue(psd.getTransformationMethod() instanceof PasswordTransformationMethod);

		DropEditText drop = add.findViewById(R.id.drop_edit);
		// An ACTION_UP at the view's rightmost pixel opens the room popup. The popup lists nine
		// rooms, and position 3 is 客厅.
		drop.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drop.getWidth() - 1, 1, 0));
		ListView rooms = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals(9, rooms.getCount());
		rooms.performItemClick(null, 3, 3);
		assertEquals("客厅", drop.getText().toString());

		psd.setText("newpw");
		add.findViewById(R.id.btn_conn).performClick();
		// The edited password is saved under the SSID when the connect button is pressed.
		assertEquals("newpw", app().getSharedPreferences("SSID_PASSWORD", Context.MODE_PRIVATE).getString("HomeNet", null));
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(17, started.requestCode);
		Intent intent = started.intent;
		assertEquals(VeldeLiaConnection.class.getName(), intent.getComponent().getClassName());
		assertEquals("HomeNet", intent.getStringExtra("ssid"));
		assertEquals("newpw", intent.getStringExtra("wifipsd"));
		assertEquals("客厅", intent.getStringExtra("position"));
		assertEquals("6037型智能网关", intent.getStringExtra("currentType"));
		assertTrue(intent.hasExtra("ipAddr"));

		// Result 33 from the connecting screen makes this screen finish and send the
		// com.veldelia.refresh broadcast.
		shadowOf(add).receiveResult(intent, 33, null);
		assertTrue(add.isFinishing());
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		assertEquals("com.veldelia.refresh", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void withoutWifiTheNoNetworkDialogShows() {
		VeldeLiaDevicesAdd add = open("甲烷气体探测器");
		assertEquals(R.drawable.add_tianranqi, guide(add));
		// joined is not called here, so no SSID is shown and the no-network dialog opens.
		assertEquals("", text(add, R.id.tv_ssid));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && VeldeLiaDevicesAdd.sIsNetworkAlertVisible);
		dialog.dismiss();
		// Idling lets the dismiss handling run, which clears the static flag.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(VeldeLiaDevicesAdd.sIsNetworkAlertVisible);
	}
}
