/*
 * Checks the app's SQLite layer through its DAOs and helpers: alarm messages, device rows, user
 * info, association groups and the messages table. Each test inserts rows for user "7" through
 * small helpers, reads them back through query, count, update and delete calls, and asserts the
 * row counts, the order and the null results. The helper and AlarmMessageDB are taken from the
 * application singleton, so StandIns.resetDatabase runs after every test.
 */
package com.veldelia.android.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.StandIns;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.bean.AssociationDeviceBean;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.AlarmMessageDB;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.AssociationDeviceImpl;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.utils.MyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Every DAO in these tests is built on this one helper, so they all read and write the same
	 * database.
	 */
	private final VeldeliaDBHelper helper = VeldeliaDBHelper.getInstance(MyApplication.getInstance());
	private final AlarmMessageDB alarms = MyApplication.getInstance().getAlarmMessageDB();
	private final DeviceInfoDaoImpl devices = new DeviceInfoDaoImpl(helper);

	@After
	public void resetHelper() throws Exception {
		StandIns.resetDatabase();
	}

	/**
	 * Each device gets the same user "7", location, sound "NO" and online flag; the imei is "8600"
	 * plus the devId, so "01S1" becomes "860001S1", which deviceRowsQueryReplaceRelocateAndAlarm
	 * checks.
	 */
	private void device(String devId, String type, String mac, int rank) {
		DeviceListInfoBean bean = new DeviceListInfoBean();
		bean.setUserId("7");
		bean.setDevId(devId);
		bean.setDevType(type);
		bean.setMacAddr(mac);
		bean.setLocation("客厅");
		bean.setIsSound("NO");
		bean.setIsOnline(1);
		bean.setRank(rank);
		bean.setImei("8600" + devId);
		// insert reports success as a boolean; a false result fails the test here, where the
		// device was made.
		assertTrue(devices.insert(bean));
	}

	private void alarm(String devId, String message) {
		// Every alarm has the same user, time and flags, so any newest-first order the tests see
		// can only come from insertion order.
		alarms.addMessage("7", new AlarmMessage(7, devId, "厨房", "2026-12-01 10:00", message, true, false));
	}

	@Test
	public void alarmPagesAreNewestFirstTenAtATime() {
		// Thirteen rows for "04A1" and one for "04B2", so the count and the pages show that the
		// device filter applies.
		for (int i = 0; i < 13; i++) {
			alarm("04A1", "报警" + i);
		}
		alarm("04B2", "other");
		assertEquals(13, alarms.getSumRows("7", "04A1"));
		// The third argument is an offset: offset 0 gives rows 12 down to 3, offset 10 gives rows
		// 2 to 0, and offset 20 is past the end.
		List<AlarmMessage> first = alarms.queryByUserDevPager("7", "04A1", 0);
		assertEquals(10, first.size());
		assertEquals("报警12", first.get(0).getMessage());
		List<AlarmMessage> second = alarms.queryByUserDevPager("7", "04A1", 10);
		assertEquals(3, second.size());
		assertEquals("报警0", second.get(2).getMessage());
		// An offset past the last row gives null, not an empty list.
		assertNull(alarms.queryByUserDevPager("7", "04A1", 20));
		// queryByUserDev returns a single row, the newest one.
		assertEquals("报警12", alarms.queryByUserDev("7", "04A1").getMessage());
	}

	@Test
	public void unreadCountsSumSubDevicesOfARepeaterAndClearWhenRead() {
		// The three devices share MAC "AA:01", and only the repeater has rank 1.
		device("02R1", "依爱无线中继器", "AA:01", 1);
		device("01S1", "感烟探测器", "AA:01", 0);
		device("08I1", "入侵探测器", "AA:01", 0);
		alarm("01S1", "烟雾报警");
		alarm("01S1", "烟雾报警");
		alarm("08I1", "入侵报警");
		alarm("04G1", "燃气报警");

		// "02R1" has no alarms of its own but counts 3, the sum of two smoke alarms and one
		// intrusion alarm; "04G1" has no device row and still counts its own 1.
		Map<String, Integer> counts = alarms.getDeviceUnReadMsgs(Arrays.asList("02R1", "04G1"));
		assertEquals(Integer.valueOf(3), counts.get("02R1"));
		assertEquals(Integer.valueOf(1), counts.get("04G1"));
		// A single empty id in the list makes the whole result null.
		assertNull(alarms.getDeviceUnReadMsgs(Arrays.asList("04G1", "")));

		// Returns the number of rows marked read, here the two smoke alarms; the intrusion alarm
		// stays unread until updateReaded clears everything for the user.
		assertEquals(2, alarms.updateReadedByDevId("01S1"));
		assertEquals(0, alarms.getUnreadedMsgsCountByDevId("01S1"));
		assertEquals(1, alarms.getUnreadedMsgsCountByDevId("08I1"));
		alarms.updateReaded("7");
		assertEquals(0, alarms.getUnreadedMsgsCountByDevId("04G1"));
	}

	@Test
	public void alarmIsDeletedOnlyWhenUserDeviceAndIdMatch() {
		alarm("04A1", "报警");
		// The row id is read back from the newest row so the delete can name it exactly.
		String id = String.valueOf(alarms.queryByUserDev("7", "04A1").getId());
		// With a user that does not match, nothing is deleted and 0 is returned.
		assertEquals(0, alarms.deleteByUserDev("8", "04A1", id));
		assertEquals(1, alarms.deleteByUserDev("7", "04A1", id));
		assertNull(alarms.queryByUserDev("7", "04A1"));
	}

	@Test
	public void deviceRowsQueryReplaceRelocateAndAlarm() {
		device("02R1", "依爱无线中继器", "AA:01", 1);
		device("01S1", "感烟探测器", "AA:01", 0);
		assertEquals("感烟探测器", devices.query("7", "01S1").getDevType());
		assertEquals("860001S1", devices.query("7", "01S1").getImei());
		assertEquals(2, devices.queryAll("7").size());
		// The repeater was inserted first, and it comes back first.
		assertEquals("860002R1", devices.queryAll("7").get(0).getImei());
		// A user with no devices gives null rather than an empty list.
		assertNull(devices.queryAll("8"));
		// These two lookups work in opposite directions: from the repeater to its sub-device ids,
		// and from a sub-device to its repeater.
		assertEquals(Arrays.asList("01S1"), devices.getSecondIdByDevId("02R1"));
		assertEquals("02R1", devices.getRFIdById("01S1"));

		// updateLocation takes the user id as an int, and it returns the number of rows changed.
		assertEquals(1, devices.updateLocation(7, "卧室", "01S1"));
		assertEquals("卧室", devices.query("7", "01S1").getLocation());

		// alarmOn sets the sound flag to "YES", and alarmDevice then finds rows by that flag.
		assertEquals(1, devices.alarmOn("01S1"));
		assertEquals("YES", devices.query("7", "01S1").getIsSound());
		assertEquals(1, devices.alarmDevice("YES").size());

		// Removes the one matching row and leaves the repeater.
		assertEquals(1, devices.deleteAlreadyExist("7", "01S1"));
		assertEquals(1, devices.queryAll("7").size());
	}

	@Test
	public void userPortraitAndSingleFieldUpdates() {
		UserInfoDaoImpl users = new UserInfoDaoImpl(helper);
		UserInfo user = new UserInfo(7, "zhang", "secret1", null);
		user.setToken("tok");
		users.insertUserInfo(user);
		assertEquals(1, users.isUserExist(7));
		// A new user has no portrait until insertPortrait stores one.
		assertNull(users.getPortrait(7));

		byte[] portrait = { 1, 2, 3 };
		assertEquals(1, users.insertPortrait(7, portrait));
		assertArrayEquals(portrait, users.getPortrait(7));

		// Each call names a column, gives its value as text and gives a type word; "integer" reads
		// back as the int 0, and "String" columns read back unchanged.
		users.updateSingle(7, "gender", "0", "integer");
		users.updateSingle(7, "birthday", "1990-01-02", "String");
		users.updateSingle(7, "phoneNum", "13800000000", "String");
		UserInfo stored = users.query(7);
		assertEquals(0, stored.getGender());
		assertEquals("1990-01-02", stored.getBirthday());
		assertEquals("13800000000", stored.getPhoneNum());
		// An unknown user id gives null.
		assertNull(users.query(8));
	}

	@Test
	public void associationGroupsAreKeptPerUser() {
		AssociationDeviceImpl groups = new AssociationDeviceImpl(helper);
		for (String devId : new String[] { "04A1", "04A2" }) {
			AssociationDeviceBean bean = new AssociationDeviceBean();
			bean.setsId(5);
			bean.setUserId(7);
			bean.setDevId(devId);
			groups.insert(bean);
		}
		assertEquals(2, groups.query("5").size());
		// Two rows share sId 5, yet querySids lists it once.
		assertEquals(Arrays.asList(5), groups.querySids("7"));
		assertTrue(groups.isDevIdExist("04A1", "7"));
		assertFalse(groups.isDevIdExist("04A3", "7"));
		// Deleting by sId removes both rows of the group and returns 2.
		assertEquals(2, groups.delete("5"));
		assertTrue(groups.query("5").isEmpty());
	}

	@Test
	public void messagesTableLivesInTheSharedDatabase() {
		// Writes through VeldeliaDatabaseManager and then reads through the helper, which shows
		// both reach the same "messages" table.
		VeldeliaDatabaseManager manager = new VeldeliaDatabaseManager(MyApplication.getInstance());
		ContentValues values = new ContentValues();
		values.put("userid", "7");
		values.put("title", "安防助手");
		values.put("message", "hello");
		values.put("read", "NO");
		values.put("messagedate", "2026-12-01 10:00");
		// insertData returns a positive value on success.
		assertTrue(manager.insertData("messages", values) > 0);
		// The manager is closed before the helper opens the database for reading.
		manager.close();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("messages", new String[] { "message" }, "userid = ?", new String[] { "7" }, null, null,
				"_id DESC");
		assertTrue(cursor.moveToFirst());
		assertEquals("hello", cursor.getString(0));
		cursor.close();
	}
}
