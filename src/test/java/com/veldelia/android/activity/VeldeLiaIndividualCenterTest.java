/*
 * Drives VeldeLiaIndividualCenter under Robolectric against a CloudServer that is started once for
 * the class. Each test first reloads the cloud state and stores a logged-in user and token in the
 * "config" preferences, then builds the screen. That order matters because the screen's version
 * check has already reached the cloud by the time setup returns, so it must find the token in
 * place. The tap helper clicks a view and returns whatever intent the screen started, and the
 * tests match that intent's target, data and flags.
 */
package com.veldelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.veldelia.android.StandIns;
import com.veldelia.android.individual.share.ShareDeviceActivity;
import com.veldelia.android.locate_intent.LocateIntentActivity;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The old personal centre, which nothing starts: rows, version check with the stored token, log out, back twice. */
@RunWith(RobolectricTestRunner.class)
public class VeldeLiaIndividualCenterTest {
	private static CloudServer cloud;
	/**
	 * Opened by the same name and private mode that the screen uses, so the logout test can see
	 * the keys the screen removes.
	 */
	private final SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	private VeldeLiaIndividualCenter center;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void open() throws Exception {
		// Clears the recorded call log, so log().get(0) in each test is the first call made by
		// this test's screen.
		cloud.state().reload();
		config.edit().putLong("userid", 1001).putString("username", "demo").putString("password", "Demo@2024")
				.putString("token", "tok-1").commit();
		center = Robolectric.buildActivity(VeldeLiaIndividualCenter.class, new Intent()).setup().get();
	}

	private Intent tap(int id) {
		center.findViewById(id).performClick();
		// Pops the next started intent, so each tap sees only its own launch; a tap that starts
		// nothing gives null.
		return shadowOf(center).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensAndTheVersionIsCheckedWithTheToken() {
		// No tap has happened yet, so this first logged call was made while the screen was being
		// set up.
		CloudState.Call call = cloud.state().log().get(0);
		assertEquals("getVersion tok-1", call.op + " " + call.params.get("token"));
		assertEquals("已为最新版本", ((TextView) center.findViewById(R.id.checkUpdateText)).getText().toString());
		// The update row only shows a toast, so the returned intent is not used.
		tap(R.id.rl_update_individual);
		assertEquals("当前已为最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(VeldeLiaAboutUs.class.getName(), tap(R.id.about_us).getComponent().getClassName());
		Intent dial = tap(R.id.service_tel);
		assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getData());
		assertEquals(VeldeliaMessage.class.getName(), tap(R.id.rl_message_individual).getComponent().getClassName());
		assertEquals(LocateIntentActivity.class.getName(), tap(R.id.rl_nearby_individual).getComponent().getClassName());
		assertEquals(ShareDeviceActivity.class.getName(), tap(R.id.rl_share_individual).getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUserAndOpensTheWelcomeScreen() {
		Intent welcome = tap(R.id.rl_logout_individual);
		assertEquals(VeldeLiaWelcome.class.getName(), welcome.getComponent().getClassName());
		// Compares the flags exactly: the welcome screen opens in a new task and the old task is
		// cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
		// Only these three keys are checked; the token is not part of this assertion.
		assertFalse(config.contains("userid") || config.contains("username") || config.contains("password"));
		assertTrue(center.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		// The same down event is sent twice: the first press only shows the toast and leaves the
		// screen open, and the second press finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		center.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(center.isFinishing());
		center.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(center.isFinishing());
	}
}
