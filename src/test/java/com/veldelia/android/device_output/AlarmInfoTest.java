/*
 * Robolectric tests for the alarm message list of a methane detector. The list is backed by the
 * application's AlarmMessageDB, which the tests fill before opening the screen. The tests check
 * that opening marks messages read, that the list shows ten at a time with the newest first, that
 * pulling past the footer loads more, and that long-press delete and clear-all both reach the
 * database. `loadMore` performs the pull with synthetic touch events, and `until` waits for the
 * work the screen posts to the main thread.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.AlarmMessageDB;
import com.veldelia.android.device_output.activity.AlarmInfoActivity;
import com.veldelia.android.device_output.view.DialogListView;
import com.veldelia.android.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmInfoTest extends ScreenTest {
	private static final String NAME = "甲烷气体探测器";
	/**
	 * The same database instance the screen reads, so rows stored here appear on screen.
	 */
	private final AlarmMessageDB db = MyApplication.getInstance().getAlarmMessageDB();

	/**
	 * Stores `stored` messages timed 08:11, 08:12 and so on, and marks only the last one as an
	 * alarm. With 12 messages the alarm is at 08:22, and it becomes row 0 because the list is
	 * newest first.
	 */
	private AlarmInfoActivity open(int stored) {
		for (int i = 1; i <= stored; i++) {
			db.addMessage("", new AlarmMessage(1001, METHANE, "厨房", "2026-01-01 08:" + (10 + i) + ":00",
					NAME + (i == stored ? " 报警" : " 正常"), true, false));
		}
		return start(AlarmInfoActivity.class, "devId", METHANE, "mac", MAC, "name", NAME);
	}

	private static DialogListView list(AlarmInfoActivity screen) {
		return (DialogListView) screen.findViewById(R.id.lv_dev_output_v2_alertInfo);
	}

	/**
	 * The ListView wraps its adapter for the footer, so the message rows are read from the inner
	 * adapter.
	 */
	private static ListAdapter rows(AlarmInfoActivity screen) {
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static String row(AlarmInfoActivity screen, int position) {
		return text(rows(screen).getView(position, null, null), R.id.tv_dev_output_v2_laertInfo_description);
	}

	/** Scrolls to the footer and drags a message up past a quarter of the list. */
	private static void loadMore(AlarmInfoActivity screen) throws Exception {
		DialogListView list = list(screen);
		// The footer sits right after the message rows, so the row count is its position.
		int end = rows(screen).getCount();
		list.setSelection(end);
		until(() -> list.getLastVisiblePosition() == end);
		View message = list.getChildAt(0).findViewById(R.id.tv_dev_output_v2_laertInfo_description);
		int[] at = new int[2], origin = new int[2];
		message.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// Centre of the first visible message, in the list's own coordinates.
		float x = at[0] - origin[0] + message.getWidth() / 2f, y = at[1] - origin[1] + message.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 2; i++) {
			// Two moves of half the list height each drag a full height upward, past the
			// quarter-height threshold.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - list.getHeight() * i / 2f, 0));
		}
		idle();
	}

	@Test
	public void pagesOfTenNewestFirstAndMarksRead() throws Exception {
		AlarmInfoActivity screen = open(12);
		// Opening the screen marks every message for this device as read.
		assertEquals(0, db.getUnreadedMsgsCountByDevId(METHANE));
		assertEquals(10, rows(screen).getCount());
		assertEquals("厨房 " + NAME + " 报警\n报警时间：2026-01-01 08:22:00", row(screen, 0));
		loadMore(screen);
		assertEquals("拼命加载中...", text(screen, R.id.pull_to_refresh_loadmore_text));
		Thread.sleep(3500);
		assertEquals(10, rows(screen).getCount());	// the page is added on the main thread
		// The last two of the 12 messages are appended.
		until(() -> rows(screen).getCount() == 12);
		loadMore(screen);
		// A second pull finds nothing left.
		until(() -> text(screen, R.id.pull_to_refresh_loadmore_text).equals("没有更多数据啦！"));
	}

	@Test
	public void deleteOneByLongPressAndClearAll() throws Exception {
		AlarmInfoActivity screen = open(2);
		// A live alarm push adds a row to the top of the open list.
		push(METHANE, NAME, "报警", "9");
		assertEquals(3, rows(screen).getCount());
		assertTrue(row(screen, 0).startsWith("厨房 " + NAME + " 报警"));
		rows(screen).getView(0, null, null).findViewById(R.id.tv_dev_output_v2_laertInfo_description).performLongClick();
		confirm();
		assertEquals(2, rows(screen).getCount());
		// Long-press delete removes the row from the database as well, under the same 1001 key the
		// messages were stored with.
		assertEquals(2, db.getSumRows("1001", METHANE));
		click(screen, R.id.iv_tv_dev_output_v2_clear_icon);
		confirm();
		assertEquals(0, rows(screen).getCount());
		assertEquals(0, db.getSumRows("1001", METHANE));
		// Clearing an already empty list only toasts "无数据".
		click(screen, R.id.iv_tv_dev_output_v2_clear_icon);
		confirm();
		assertEquals("无数据", toast());
	}
}
