/*
 * Shared setup and helpers for the chart screen tests. One CloudServer runs per test class, user
 * 1001 is written into "config" before each test, and the database is reset after each test. The
 * static helpers act as a person would: they open activities with string extras, tap the popup,
 * dialogs and buttons, and swipe the chart; other helpers read back texts, colours, visibilities
 * and chart series. waitFor alternates real sleeps with advancing the main looper, so that
 * background threads and the callbacks they post both make progress.
 */
package com.veldelia.android.device_chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.veldelia.android.StandIns;
import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.util.CircleProgressBar;
import com.veldelia.stubs.cloud.CloudServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud stand-in, the demo user logged in, and what a person does on the chart screens. */
abstract class ChartScreens {
	/**
	 * Device ids and MAC addresses that the subclasses pass to the screens and to the cloud.
	 */
	static final String SMOKE = "030000000001", PROPANE = "050000000001", MAC = "C8:93:46:00:00:01", MAC2 = "C8:93:46:00:00:02";
	static CloudServer cloud;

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
		// Clears the cloud's recorded state, so every test starts from the same replies.
		cloud.state().reload();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putLong("userid", 1001).putString("token", "").commit();
	}

	@After
	public void resetDatabase() throws Exception {
		StandIns.resetDatabase();
	}

	/**
	 * Extras alternate key and value, and every value is stored as a String in one Bundle.
	 */
	static Intent intent(String... extras) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < extras.length; i += 2) {
			bundle.putString(extras[i], extras[i + 1]);
		}
		return new Intent().putExtras(bundle);
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		// setup() carries the activity through creation until it is visible, so its views exist
		// when it is returned.
		return Robolectric.buildActivity(screen, intent(extras)).setup().get();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of a 50 ms sleep plus 50 ms of looper time, so the wait ends after
		// about 10 s of real time.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		// Checks the condition once more after the loop, so a timeout fails the test instead of
		// passing silently.
		assertTrue(done.call());
	}

	static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Ends the refresh thread's 12 s wait for the detector's upload. */
	static void endUploadWait(Class<?> screen) {
		// Matches threads whose class is nested in the screen class (the name starts with
		// "Screen$") and interrupts them.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(screen.getName() + "$")) {
				thread.interrupt();
			}
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<Integer> shown(Activity activity, int... ids) {
		List<Integer> visibilities = new ArrayList<Integer>();
		for (int id : ids) {
			visibilities.add(activity.findViewById(id).getVisibility());
		}
		return visibilities;
	}

	/**
	 * Reads the value cell's text colour, which is what carries the band in the value table.
	 */
	static int color(View row) {
		return ((TextView) row.findViewById(R.id.tag_dataValue)).getCurrentTextColor();
	}

	static boolean spinning(Activity activity, int id) {
		// A view counts as spinning while an animation is attached to it.
		return activity.findViewById(id).getAnimation() != null;
	}

	static String day(long minutesAgo) {
		// minutesAgo is turned into milliseconds and formatted in the default time zone; for
		// example 1440 gives yesterday's date.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
	}

	static void addSamples(String devId, String type, String... values) throws Exception {
		for (String value : values) {
			// Each value becomes one sample with status "正常" for the given device and data type.
			cloud.state().addSample(devId, "正常", type, value);
		}
	}

	/** Taps the title bar's popup icon, then the item at position. */
	static void popup(Activity activity, int position) {
		activity.findViewById(R.id.header_btn_right_func).performClick();
		// Takes the latest popup from the application shadow, and it must be showing before an
		// item is tapped.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView items = (ListView) popup.getContentView();
		// The view is null, and the position is also passed as the item id.
		items.performItemClick(null, position, position);
	}

	/** The rows of the value table dialog, each as "status|time|type|value". */
	static List<String> tableRows() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The table is found inside the latest dialog's own view, not inside the activity.
		ListView list = (ListView) shadowOf(dialog).getView().findViewById(R.id.lv_frag_line_chart_myDeviceInfoList);
		return rows(list.getAdapter(), list);
	}

	static List<String> rows(ListAdapter adapter, ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.tag_pDevStatus) + "|" + text(row, R.id.tag_pTime) + "|" + text(row, R.id.tag_dataType) + "|"
					+ text(row, R.id.tag_dataValue));
		}
		return rows;
	}

	/** The rows after the header, each as "type|value". */
	static List<String> readings(List<String> rows) {
		List<String> readings = new ArrayList<String>();
		for (String row : rows.subList(1, rows.size())) {
			// With status "正常" the first '|' is at index 2, so searching from 3 finds the '|'
			// after the time and leaves "type|value".
			readings.add(row.substring(row.indexOf('|', 3) + 1));
		}
		return readings;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks a day (yyyy-MM-dd) in the history dialog and taps 确定. */
	static void pickDay(String day) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day.split("-");
		((DatePicker) shadowOf(dialog).getView().findViewById(R.id.dp_sensor_value_history)).updateDate(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		// The neutral button is the one that confirms the picked day.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	static LineChart chart(Activity activity) {
		return (LineChart) activity.findViewById(R.id.frag_line_chart_history_data);
	}

	static LineDataSet series(LineChart chart) {
		// Returns null when the chart has no data, and otherwise returns the first data set.
		return chart.getData() == null ? null : chart.getData().dataSets.get(0);
	}

	static List<Integer> values(LineChart chart) {
		List<Integer> values = new ArrayList<Integer>();
		for (Entry entry : series(chart).yVals) {
			// Values are cut down to int, so a reading such as 5.3 is compared as 5.
			values.add((int) entry.getVal());
		}
		return values;
	}

	static int last(LineChart chart) {
		// Builds the value list twice, once for the size and once for the last element.
		return values(chart).get(values(chart).size() - 1);
	}

	static String gauge(CircleProgressBar ring) {
		return ring.getType() + " " + ring.getTextInCircle() + " " + ring.getMaxProgress();
	}

	static CircleProgressBar ring(View root) {
		return (CircleProgressBar) root.findViewById(R.id.circleProgressbar);
	}

	/** A finger moving across the chart area by dx (negative = leftward). */
	static void swipe(Activity activity, float dx) {
		// Idling first lets the pending layout run, so the chart area has its width before the
		// swipe.
		shadowOf(Looper.getMainLooper()).idle();
		View area = activity.findViewById(R.id.my_rl_fragment_line);
		// The swipe starts in the middle of the area at y 10 and moves only along x.
		float x = area.getWidth() / 2f;
		// Down, move and up are sent at times 0, 10 and 20 ms, and move and up both end at x + dx.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}
}
