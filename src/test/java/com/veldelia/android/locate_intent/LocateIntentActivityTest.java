/*
 * Drives LocateIntentActivity under Robolectric: a system property supplies the device position,
 * the activity is built and the main looper idled, then the test reads the BaiduMap's fields
 * directly and clicks buttons found by their visible text. The property is cleared after each test
 * so no later test starts with a position already set.
 */
package com.veldelia.android.locate_intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.veldelia.android.activity.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Nearby map: my position from the location stand-in, the fixed nearby markers, a marker's info window, clear, back. */
@RunWith(RobolectricTestRunner.class)
public class LocateIntentActivityTest {

	@After
	public void forgetLocation() {
		System.clearProperty("veldelia.location");
	}

	/**
	 * Clicks the first view whose text matches; if none matches, get(0) throws and the test fails
	 * there.
	 */
	private static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Joins the two doubles as "lat,lng", so asserted strings must use Java's default double
	 * formatting, e.g. 32.874274.
	 */
	private static String at(Marker marker) {
		return marker.getPosition().latitude + "," + marker.getPosition().longitude;
	}

	@Test
	public void showsMyPositionNearbyMarkersAndTheirInfo() {
		// Three comma-separated numbers; the first two come back as the map center and the third
		// as the location accuracy asserted below.
		System.setProperty("veldelia.location", "31.86,117.28,25");
		ActivityController<LocateIntentActivity> controller = Robolectric.buildActivity(LocateIntentActivity.class).setup();
		LocateIntentActivity locate = controller.get();
		// Runs tasks the activity posted during setup, such as delivering the location, before the
		// map state is read.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = locate.getWindow().getDecorView();
		BaiduMap map = ((MapView) locate.findViewById(R.id.bmapView_locateIntent)).getMap();
		assertEquals("8.0 31.86,117.28 25.0 100.0", map.zoom + " " + map.center.latitude + "," + map.center.longitude + " "
				+ map.myLocationData.accuracy + " " + map.myLocationData.direction);

		tap(screen, "搜索附近");
		// Searching twice must still leave exactly three markers, so a repeated search does not
		// pile up duplicates.
		tap(screen, "搜索附近");
		assertEquals(3, map.overlays.size());
		Marker second = (Marker) map.overlays.get(1);
		assertEquals("32.874274,117.316814 33.874274,118.316814 34.874274,117.316814",
				at((Marker) map.overlays.get(0)) + " " + at(second) + " " + at((Marker) map.overlays.get(2)));
		assertEquals(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_back, second.icon.resourceId);

		assertTrue(map.markerClickListener.onMarkerClick(second));
		// The marker sits at 118.316814, so after the click the center lies 0.0001 east of it.
		assertEquals(118.316914, map.center.longitude, 1e-9);
		assertEquals(-100, map.infoWindow.yOffset);
		String info = "";
		for (int id : new int[] { R.id.info_intent_name, R.id.info_intent_telephone, R.id.info_intent_address, R.id.info_intent_detail }) {
			info += ((TextView) map.infoWindow.view.findViewById(id)).getText() + "|";
		}
		assertEquals("样例单位|400-0000000|样例市样例区样例路1号|样例单位的简介信息。|", info);
		tap(map.infoWindow.view, "关闭");
		// Closing the info window leaves the map with no info window at all.
		assertNull(map.infoWindow);

		tap(screen, "清除");
		assertTrue(map.overlays.isEmpty());
		tap(screen, "返回");
		assertTrue(locate.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity must recycle the marker icon and turn off the my-location layer.
		assertTrue(second.icon.recycled && !map.myLocationEnabled);
	}
}
