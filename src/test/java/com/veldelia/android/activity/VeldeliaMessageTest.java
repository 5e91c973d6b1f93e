/*
 * Follows the push path from start to finish. A broadcast with the receiver's action is sent, the
 * main looper is drained so the receiver runs, and the results are read from the notification
 * manager, the message list screen and the cloud call log. Action 10001 carries a payload that is
 * stored and notified, and action 10002 carries a client id that is uploaded. Each test reloads
 * the cloud state and writes the login into "config" first, and the database is reset after each
 * test so stored messages do not carry over.
 */
package com.veldelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldelia.android.StandIns;
import com.veldelia.android.view.XListView;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Getui receiver (push/PushDemoReceiver) -> messages table -> message list with pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class VeldeliaMessageTest {
	private static CloudServer cloud;
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void login() throws Exception {
		cloud.state().reload();
		// The receiver reads the user id and token from these keys when it uploads the client id.
		app.getSharedPreferences("config", 0).edit().putLong("userid", 1001).putString("token", "tok-1").commit();
	}

	@After
	public void reset() throws Exception {
		StandIns.resetDatabase();
	}

	private void push(Intent extras) {
		app.sendBroadcast(extras.setAction("com.igexin.sdk.action.veldelia"));
		// sendBroadcast only queues the delivery; idling the main looper runs the receiver before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rows(XListView list) {
		StringBuilder text = new StringBuilder();
		// Starts after the list's header views, so only message rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.msg_title, R.id.msg_info, R.id.msg_img }) {
				// Title and info are each followed by a space and the last field by ';', e.g.
				// "title info NO;".
				text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.msg_img ? ";" : " ");
			}
		}
		return text.toString();
	}

	private static void drag(View view, int action, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState; only y changes
		// between the calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void pushedPayloadIsStoredNotifiedAndListedNewestFirst() {
		push(new Intent().putExtra("action", 10001).putExtra("payload", "厨房 烟雾报警".getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1"));
		// Reads the action id that the receiver reported back to the PushManager instance.
		assertEquals(90001, com.igexin.sdk.PushManager.getInstance().actionid);
		// Notification id 100 is looked up, and its content intent must open the message list.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		assertEquals(VeldeliaMessage.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		XListView list = (XListView) Robolectric.buildActivity(VeldeliaMessage.class, new Intent(app, VeldeliaMessage.class))
				.setup().get().findViewById(R.id.message_list);
		// The first message appears without a refresh because it was stored before the screen was
		// built.
		assertEquals("安防助手 厨房 烟雾报警 NO;", rows(list));
		// This push arrives after the list is built, so it stays hidden until the list is pulled.
		push(new Intent().putExtra("action", 10001).putExtra("payload", "客厅 燃气报警".getBytes()));
		// Down at y 10, a move to 400 and up at 400 make a 390 pixel pull down, which reloads the
		// list with the newest message first.
		drag(list, MotionEvent.ACTION_DOWN, 10);
		drag(list, MotionEvent.ACTION_MOVE, 400);
		drag(list, MotionEvent.ACTION_UP, 400);
		assertEquals("安防助手 客厅 燃气报警 NO;安防助手 厨房 烟雾报警 NO;", rows(list));
	}

	@Test
	public void clientIdIsUploadedWithTheStoredToken() {
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-9"));
		// The upload is the first logged call; token and UserId come from the preferences written
		// in login.
		CloudState.Call call = cloud.state().log().get(0);
		assertEquals("UpdataClientID tok-1 cid-9 1001",
				call.op + " " + call.params.get("token") + " " + call.params.get("clientid") + " " + call.params.get("UserId"));
	}
}
