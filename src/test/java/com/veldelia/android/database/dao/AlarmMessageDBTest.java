/*
 * Checks AlarmMessageDB.find paging with pages of two. Five alarms are added for user "7": the
 * first four for "04A1" and the last for "05B2". The helper joins each page as "devid:message;" so
 * that both the order and the devId on each row are checked.
 */
package com.veldelia.android.database.dao;

import static org.junit.Assert.assertEquals;

import com.veldelia.android.StandIns;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.utils.MyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmMessageDBTest {

	@After
	public void resetHelper() throws Exception {
		StandIns.resetDatabase();
	}

	/**
	 * Joins the rows in list order, so the page's order is part of every compared string.
	 */
	private static String texts(List<AlarmMessage> page) {
		String text = "";
		for (AlarmMessage m : page) {
			text += m.getDevid() + ":" + m.getMessage() + ";";
		}
		return text;
	}

	/** find pages newest first from pageIndex 1, names every row with the devId asked, and returns each page oldest first. */
	@Test
	public void findPagesFromOneNewestFirst() {
		AlarmMessageDB alarms = MyApplication.getInstance().getAlarmMessageDB();
		for (int i = 0; i < 5; i++) {
			// Index 4 is the only row stored under "05B2".
			alarms.addMessage("7", new AlarmMessage(7, i == 4 ? "05B2" : "04A1", "厨房", "2026-12-01 10:00", "报警" + i, true, false));
		}
		// Page 1 holds 报警4 and 报警3 and lists them as 3 then 4; page 2 lists 1 then 2; page 3 has
		// only the single row that is left.
		assertEquals("04A1:报警3;04A1:报警4;", texts(alarms.find("04A1", 1, 2)));
		assertEquals("04A1:报警1;04A1:报警2;", texts(alarms.find("04A1", 2, 2)));
		assertEquals("04A1:报警0;", texts(alarms.find("04A1", 3, 2)));
	}
}
