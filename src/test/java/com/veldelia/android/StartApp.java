/*
 * Runs the app's first screen under Robolectric after starting the local cloud server and MQTT
 * broker through StandIns, and dumps the visible view tree to standard output. If the login
 * property is set, the test fills in and submits the login form, pumps the main looper until a new
 * activity is requested or a toast appears, then builds and prints that next activity. print walks
 * the decor view recursively, reading list rows from their adapters.
 */
package com.veldelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaWelcome;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): cloud stand-in with the sample seed, an MQTT broker on this machine, then the
 * manifest's launcher under Robolectric; prints what the screen shows. With -Dveldelia.start.login=user:password
 * it types the account into the login form, taps 登录 and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Both must start before the activity is built, because the system properties they set are
		// where the app reads its server addresses.
		StandIns.startCloud();
		StandIns.startBroker();
		Activity activity = Robolectric.buildActivity(VeldeLiaWelcome.class).setup().get();
		print(activity);
		String login = System.getProperty("veldelia.start.login");
		// Skipped when the welcome screen already finished during setup.
		if (login != null && !activity.isFinishing()) {
			// A limit of 2 keeps any colon inside the password; a value without a colon has no
			// parts[1] and throws ArrayIndexOutOfBoundsException.
			String[] parts = login.split(":", 2);
			((EditText) activity.findViewById(R.id.et_welcome_account)).setText(parts[0]);
			((EditText) activity.findViewById(R.id.et_welcome_password)).setText(parts[1]);
			activity.findViewById(R.id.btn_welcome_login).performClick();
			// Each of up to 100 rounds sleeps so background work can progress, then runs
			// main-looper tasks due in the next 100 ms; the loop ends early once an activity start
			// or a toast is seen.
			for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null
					&& ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		// peekNextStartedActivity above left the intent in place, so it is taken here; without a
		// login this is whatever the welcome screen started during setup.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			// The started intent is passed in, so the new activity sees the same extras.
			Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// A fixed round of about 3 s of sleeping and idling lets the new screen load its data
			// before it is printed.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			}
			print(opened);
		}
	}

	private static void print(Activity activity) {
		System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Views that are not visible are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// Edit fields print in brackets, followed by the hint when they are empty; clickable
			// text prints in parentheses.
			System.out.println(indent + "[" + edit.getText() + (edit.getText().length() == 0 ? edit.getHint() : "") + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view.isClickable() ? "(" + ((TextView) view).getText() + ")" : ((TextView) view).getText()));
		}
		// List rows are built from the adapter rather than taken from children, so every item
		// prints even when none has been laid out.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Each nesting level appends "  - " to the prefix, so nested lists stack the
				// marker.
				print(list.getAdapter().getView(i, null, list), indent + "  - ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
