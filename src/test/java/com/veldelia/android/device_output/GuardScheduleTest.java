/*
 * Tests for the guard schedule screen VeldeLiaSetGuard and the two pickers it starts:
 * VeldeLiaTimeRepeat for weekdays and VeldeLiaChooseTime for start and end times. The schedule
 * list is read through the ListView's adapter, and clicks on the row views it returns drive the
 * screen. Results of started activities are delivered back by hand with receiveResult. last() then
 * shows which cloud operations ran and with what parameters. This separates plain row updates from
 * changes that also go through setDeviceOnGuard and verifyCommand.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaChooseTime;
import com.veldelia.android.activity.VeldeLiaSetGuard;
import com.veldelia.android.activity.VeldeLiaTimeRepeat;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** VeldeLiaSetGuard on the seed's row 101 (armed). */
@RunWith(RobolectricTestRunner.class)
public class GuardScheduleTest extends ScreenTest {

	private static int count(Activity screen) {
		return ((ListView) screen.findViewById(R.id.time_list)).getAdapter().getCount();
	}

	/**
	 * A null recycled view makes the adapter build a new row; a non-null one is reused as
	 * convertView.
	 */
	private static View row(Activity screen, int position, View recycled) {
		return ((ListView) screen.findViewById(R.id.time_list)).getAdapter().getView(position, recycled, null);
	}

	/**
	 * Answers the VeldeLiaChooseTime request that the add button started with RESULT_OK and a
	 * 21:00 to 22:00 range, as the picker returns on finish. idle() then runs the work that
	 * follows.
	 */
	private static void add(VeldeLiaSetGuard screen) {
		click(screen, R.id.add_btn);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("startString", "21:00").putExtra("endString", "22:00"));
		idle();
	}

	@Test
	public void directChangesGoToCloudAndReload() throws Exception {
		// A second schedule added on the cloud for the repeater makes the list start with two
		// rows.
		VeldeLiaWebServiceUtil.setDeviceModal("", 1001, REPEATER, "20:00", "06:00", 1, "周六:", "防盗", 1, "", 0);
		VeldeLiaSetGuard screen = start(VeldeLiaSetGuard.class, "mac", MAC, "devId", REPEATER);
		assertEquals(2, count(screen));
		View first = row(screen, 0, null);
		assertEquals("101", text(first, R.id.time_id));
		// The seeded days are stored with colons and shown separated by spaces.
		assertEquals("周日 周一", text(first, R.id.copy_time));
		// Rebinding row 1 into row 0's view tests the recycling path, which is expected to send no
		// updateDeviceStatus.
		row(screen, 1, first);
		assertNull(last("updateDeviceStatus"));

		// Switching the armed row off is expected to send flag 0 and hide that row's start time.
		click(row(screen, 0, null), R.id.toggle_btn_open);
		assertEquals("修改布防成功", toast());
		assertEquals("0", last("updateDeviceStatus").get("flag"));
		assertEquals(View.GONE, row(screen, 0, null).findViewById(R.id.layout_start_time).getVisibility());
		// Another row still exists, so the delete is a plain cloud delete and the count goes from
		// 2 to 1.
		click(row(screen, 0, null), R.id.delete_guard);
		assertEquals("删除布防成功", toast());
		assertEquals(1, count(screen));
		add(screen);
		assertEquals("添加布防成功", toast());
		assertEquals(2, count(screen));
		// A row added through add() is expected to cover all seven days, each followed by a colon.
		assertEquals("周日:周一:周二:周三:周四:周五:周六:", last("setDeviceModal").get("cycle"));
		// The list never became empty, so no setDeviceOnGuard call is expected.
		assertNull(last("setDeviceOnGuard"));
	}

	@Test
	public void lastArmedRowAndFirstAddGoThroughTheDevice() throws Exception {
		VeldeLiaSetGuard screen = start(VeldeLiaSetGuard.class, "mac", MAC, "devId", REPEATER);
		// Only seed row 101 exists here, so deleting it leaves no armed row.
		click(row(screen, 0, null), R.id.delete_guard);
		// A dialog is expected while the device command runs, and the count is polled because
		// removal finishes later.
		assertTrue(dialog().isShowing());
		until(() -> count(screen) == 0);
		// Removing the last row is expected to disarm through setDeviceOnGuard status 0 and
		// verifyCommand flagType 11.
		assertEquals("0", last("setDeviceOnGuard").get("status"));
		assertEquals("11", last("verifyCommand").get("flagType"));
		// Adding to an empty list is expected to re-arm with status 1 and send the picked start
		// time.
		add(screen);
		until(() -> count(screen) == 1);
		assertEquals("1", last("setDeviceOnGuard").get("status"));
		assertEquals("21:00", last("setDeviceModal").get("startTime"));
	}

	@Test
	public void rowEditsSendTheCycleWithTrailingColon() throws Exception {
		VeldeLiaSetGuard screen = start(VeldeLiaSetGuard.class, "mac", MAC, "devId", REPEATER);
		// Toggling next day sends isSecondDay 1 together with the row's whole cycle, trailing
		// colon included.
		click(row(screen, 0, null), R.id.is_next_day);
		assertEquals("1", last("updateDeviceStatus").get("isSecondDay"));
		assertEquals("周日:周一:", last("updateDeviceStatus").get("cycle"));

		click(row(screen, 0, null), R.id.layout_copy);
		Intent repeat = shadowOf(screen).getNextStartedActivity();
		// The repeat picker is built from the started intent and is expected to open with the
		// row's days ticked.
		VeldeLiaTimeRepeat days = Robolectric.buildActivity(VeldeLiaTimeRepeat.class, repeat).setup().get();
		assertTrue(((CheckBox) days.findViewById(R.id.cb_week_1)).isChecked());
		click(days, R.id.cb_week_3);
		// Finishing is expected to return result code 2, not RESULT_OK, and that code is passed on
		// to the guard screen unchanged.
		click(days, R.id.btn_repeat_finish);
		ShadowActivity result = shadowOf(days);
		assertEquals(2, result.getResultCode());
		shadowOf(screen).receiveResult(repeat, 2, result.getResultIntent());
		// 周三 is appended after 周日 and 周一, in weekday order.
		assertEquals("周日:周一:周三:", last("updateDeviceStatus").get("cycle"));
		assertEquals("周日 周一 周三", text(row(screen, 0, null), R.id.copy_time));

		click(row(screen, 0, null), R.id.layout_start_time);
		// The latest dialog is the time picker; 9:30 is expected to be sent and shown zero-padded
		// as "09:30".
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(9, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("09:30", last("updateDeviceStatus").get("startTime"));
		assertEquals("09:30", text(row(screen, 0, null), R.id.start_time));
	}

	@Test
	public void chooseTimeRefusesEqualTimes() {
		// Both pickers start at the same time, so finishing straight away is refused and the
		// screen stays open.
		VeldeLiaChooseTime choose = Robolectric.buildActivity(VeldeLiaChooseTime.class).setup().get();
		click(choose, R.id.btn_time_finish);
		assertEquals("开始与结束时间不能相同", toast());
		assertFalse(choose.isFinishing());
		TimePicker start = (TimePicker) choose.findViewById(R.id.tp_start), end = (TimePicker) choose.findViewById(R.id.tp_end);
		// Picks an hour that differs from the end picker's: 18, or 19 if the end already shows 18.
		int hour = end.getHour() == 18 ? 19 : 18;
		start.setHour(hour);
		// Moving the start hour away and back checks that the refusal also applies to edited
		// values, not only the initial ones.
		start.setHour(end.getHour()); // back to the time the untouched end picker shows
		click(choose, R.id.btn_time_finish);
		assertFalse(choose.isFinishing());
		// The end now reads, for example, 18:30, while the start is unchanged, so finishing
		// succeeds.
		end.setHour(hour);
		end.setMinute(30);
		click(choose, R.id.btn_time_finish);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// The hour is 18 or 19, so the expected text needs no zero padding.
		assertEquals(hour + ":30", shadowOf(choose).getResultIntent().getStringExtra("endString"));
	}
}
