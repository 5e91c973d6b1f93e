/*
 * Opens two activities from an empty Intent and checks that they render. The guard screen puts a
 * view into its content area. The path-planning screen loads a bundled HTML map into its WebView
 * and finishes when its back button is pressed.
 */
package com.veldelia.android.device_output.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldelia.android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guard instructions and path planning, which nothing starts, each opened by an Intent with no extras. */
@RunWith(RobolectricTestRunner.class)
public class OrphanDeviceScreensTest {

	@Test
	public void guardInstructionsShowTheirLayout() {
		GuardInstructionActivity guard = Robolectric.buildActivity(GuardInstructionActivity.class).setup().get();
		// A child count above zero only shows that something was placed into android.R.id.content.
		assertTrue(((ViewGroup) guard.findViewById(android.R.id.content)).getChildCount() > 0);
	}

	@Test
	public void pathPlanningShowsTheHomeMapAndBackCloses() throws Exception {
		PathPlanningActivity plan = Robolectric.buildActivity(PathPlanningActivity.class).setup().get();
		WebView page = (WebView) plan.findViewById(R.id.dev_output_v2_path_planning_activity_wv);
		assertEquals("file:///android_asset/homeTest/HomeMap.html", shadowOf(page).getLastLoadedUrl());
		// getLastLoadedUrl only records the URL, so opening and reading the asset confirms that
		// the file the WebView points at is really packaged.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("homeTest/HomeMap.html").read() > 0);
		plan.findViewById(R.id.dev_output_v2_path_planning_activity_back_btn).performClick();
		assertTrue(plan.isFinishing());
	}
}
