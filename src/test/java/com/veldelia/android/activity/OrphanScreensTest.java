/*
 * Robolectric tests that start four screens with an empty intent and check what each one shows.
 * The open helper drives every screen through its lifecycle until it is visible, so its views can
 * be looked up at once. The tests check the content frame, the policy page's URL, file access and
 * back handling, the bundled instructions asset, and the rows and tap handling of the device list.
 * Each test builds its own activity and shares no state with the others.
 */
package com.veldelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens nothing starts, each opened by an Intent with no extras. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

	private static <T extends Activity> T open(Class<T> screen) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity
		// already has its layout inflated.
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void advertisementShowsItsLayout() {
		View content = open(LoadAdvertisements.class).findViewById(android.R.id.content);
		// This only proves that some layout was placed into the content frame, not which one.
		assertTrue(((android.view.ViewGroup) content).getChildCount() > 0);
	}

	@Test
	public void policyPageStepsBackThroughItsHistoryThenCloses() {
		VeldeLiaPolicy policy = open(VeldeLiaPolicy.class);
		WebView page = (WebView) policy.findViewById(R.id.wv_individual_instructions_page);
		String privacy = "http://www.vendor.example:9018/h5service/index.html#/others/privacy";
		assertEquals(privacy, shadowOf(page).getLastLoadedUrl());
		assertFalse(page.getSettings().getAllowFileAccess());
		// With two history entries, the first back press has a page to return to, so the screen
		// stays open. The second press finds nothing left to go back to and finishes the screen.
		shadowOf(page).pushEntryToHistory(privacy);
		shadowOf(page).pushEntryToHistory(privacy + "/more");
		policy.onBackPressed();
		assertFalse(policy.isFinishing());
		policy.onBackPressed();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void instructionsPageIsTheAsset() throws Exception {
		WebView page = (WebView) open(VeldeLiaInstructions.class).findViewById(R.id.wv_individual_instructions_page);
		assertEquals("file:///android_asset/instructionstest/instructions.html", shadowOf(page).getLastLoadedUrl());
		// read() returns -1 at the end of the stream, so a positive value shows the asset is
		// packaged and not empty.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("instructionstest/instructions.html").read() > 0);
	}

	@Test
	public void myDeviceListsTheModelNamesAndTapsSafely() {
		ListView list = (ListView) open(VeldeLiaMyDevice.class).findViewById(R.id.listdevice);
		String names = "";
		// Each row is built through getView with no recycled view, and every name is followed by
		// ";". The expected string therefore ends with a separator.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_devicecenter_name)).getText() + ";";
		}
		assertEquals("依爱智能感烟探测器;依爱独立式可燃气体探测器;依爱多功能探测器;", names);
		// The click passes a null view, and the test passes as long as handling position 1 throws
		// nothing.
		list.performItemClick(null, 1, 1);
	}
}
