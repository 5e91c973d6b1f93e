/*
 * Checks the static web-service calls in VeldeLiaWebServiceUtil and VeldeliaYSCameralUtils against
 * a local CloudServer that is started once per class and reloaded to its seed data before every
 * test, so one test's changes never reach the next. Most replies are JSON strings of the form
 * {"Table":[...]}, which the helpers parse into rows keyed by a column; other calls return integer
 * codes that each test pins case by case. Some tests also change the server directly (taking the
 * repeater offline, queuing samples) or read its call log to see what a client call sent.
 */
package com.veldelia.android.utils;

import static com.veldelia.android.utils.VeldeLiaWebServiceUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelia.android.StandIns;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
	/**
	 * Device ids and MACs present in the seed data; ADDED is absent from user 1001's list until
	 * the test adds it.
	 */
	private static final String REPEATER = "020000000001", SMOKE = "030000000001", METHANE = "040000000001",
			PROPANE = "050000000001", ADDED = "040000000002", MAC = "C8:93:46:00:00:01", MAC2 = "C8:93:46:00:00:02";
	/**
	 * The exact reply for an empty result, compared as a whole string.
	 */
	private static final String NONE = "{\"Table\":[]}";
	private static CloudServer cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void reset() throws Exception {
		cloud.state().reload();
	}

	/**
	 * Builds a map from the given column's value to its row; LinkedHashMap keeps the server's
	 * order so key lists can be compared, and a repeated key keeps only the last row.
	 */
	private static Map<String, JSONObject> rows(String json, String key) throws JSONException {
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		JSONArray table = new JSONObject(json).getJSONArray("Table");
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = new JSONObject(table.getString(i));
			rows.put(row.getString(key), row);
		}
		return rows;
	}

	/**
	 * Throws JSONException when the table is empty, so callers use it only where a row must exist.
	 */
	private static JSONObject first(String json) throws JSONException {
		return new JSONObject(json).getJSONArray("Table").getJSONObject(0);
	}

	/**
	 * Formats in the JVM's default time zone, so the dates derived from it follow local time.
	 */
	private static String time(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	/**
	 * Sizes the buffer from Content-Length and keeps reading until it is full, because a single
	 * read may return fewer bytes.
	 */
	private static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		byte[] data = new byte[connection.getContentLength()];
		InputStream in = connection.getInputStream();
		for (int n = 0; n < data.length; n += in.read(data, n, data.length - n)) {
		}
		in.close();
		return data;
	}

	@Test
	public void loginAndToken() {
		String token = GetToken("demo", "Demo@2024", 1001L);
		assertEquals(32, token.length());
		// Passing 0 instead of the user id still yields the same 32-character token, while a wrong
		// password yields null.
		assertEquals(token, GetToken("demo", "Demo@2024", 0L));
		assertNull(GetToken("demo", "wrong", 1001L));
		// Login accepts the phone number as well as the user name and returns the user id, or 0 on
		// failure.
		assertEquals(1001L, checkAccountPassword("13800000000", "Demo@2024"));
		assertEquals(0L, checkAccountPassword("demo", "wrong"));
	}

	@Test
	public void registrationChecks() {
		// Name and phone checks return 0 when the value is already taken and 1 when it is free.
		assertEquals(0, checkUserName("demo"));
		assertEquals(1, checkUserName("newbie"));
		assertEquals(0, checkPhoneNumber("13900000000"));
		assertEquals(1, checkPhoneNumber("13700000000"));
		assertEquals("654321", getCode("13900000000"));
		assertEquals(1003L, addFamilyUser("newbie", "New@2024", "13700000000"));
		// A second registration with an existing user name returns 0 instead of a new id.
		assertEquals(0L, addFamilyUser("newbie", "Other@2024", "13700000001"));
		assertEquals(1, resetPassword("13700000000", "Reset@2024"));
		assertEquals(1003L, checkAccountPassword("newbie", "Reset@2024"));
	}

	@Test
	public void deviceListAddAndDelete() throws Exception {
		Map<String, JSONObject> mine = rows(GetEquipmentInfo_New("", 1001L), "devId");
		assertEquals(Arrays.asList(REPEATER, SMOKE, METHANE, PROPANE), new ArrayList<String>(mine.keySet()));
		assertEquals(2, mine.get(SMOKE).getInt("rank"));
		JSONObject shared = rows(GetEquipmentInfo("", 1002L), "devId").get(PROPANE);
		assertEquals(1, shared.getInt("isShared"));
		assertEquals("demo", shared.getString("userName"));
		// User id 0 owns nothing, so the reply is the empty table.
		assertEquals(NONE, getAllEquipment("", 0L));

		assertEquals(1, addEquipment("", 1001L, ADDED, "甲烷气体探测器", "厨房", MAC));
		// The same devId and MAC added again by another user gives 3 rather than 1, and that
		// user's location update gives 2.
		assertEquals(3, addEquipment("", 1002L, ADDED, "甲烷气体探测器", "书房", MAC));
		assertEquals(2, updateDevLocation("", 1002L, "书房", ADDED));
		assertEquals(1, updateDevLocation("", 1001L, "餐厅", ADDED));
		JSONObject added = rows(GetEquipmentInfo_New("", 1001L), "devId").get(ADDED);
		assertEquals(2, added.getInt("rank"));
		assertEquals("餐厅", added.getString("location"));

		// Codes recorded here: -1 for a non-owner, 4 for the repeater itself, 3 for SMOKE while it
		// is still in association 1 (once that association is removed, the associations test gets
		// 1 for the same call), 2 while the repeater is offline.
		assertEquals(-1, deleteDevice_New("", 1002L, MAC, ADDED));
		assertEquals(4, deleteDevice_New("", 1001L, MAC, REPEATER));
		assertEquals(3, deleteDevice_New("", 1001L, MAC, SMOKE));
		cloud.state().setOnline(REPEATER, false);
		assertEquals(2, deleteDevice_New("", 1001L, MAC, ADDED));
		cloud.state().setOnline(REPEATER, true);
		// Deleting takes two calls: the first returns 1, after which verifyCommand type 5 flips
		// from 0 to 1, and the second returns 0 and the device leaves the list.
		assertEquals(0, verifyCommand("", 1001L, MAC, ADDED, 5));
		assertEquals(1, deleteDevice_New("", 1001L, MAC, ADDED));
		assertEquals(1, verifyCommand("", 1001L, MAC, ADDED, 5));
		assertEquals(0, deleteDevice_New("", 1001L, MAC, ADDED));
		assertFalse(rows(GetEquipmentInfo_New("", 1001L), "devId").containsKey(ADDED));
	}

	@Test
	public void readingsAndChartRanges() throws Exception {
		// Latest readings come back one row per data type, in the order smoke value, temperature,
		// humidity.
		Map<String, JSONObject> latest = rows(getDevInfoFromServer("", SMOKE), "dataType");
		assertEquals(Arrays.asList("烟检测值", "温度", "湿度"), new ArrayList<String>(latest.keySet()));
		assertEquals("40", latest.get("烟检测值").getString("dataValue"));
		assertEquals(NONE, getDevInfoFromServer("", "039999999999"));

		cloud.state().addSample(SMOKE, "报警", "烟检测值", "120");
		String before = time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		// The queued sample is fetched (1) and confirmed with verifyCommand type 7 before the
		// latest readings show it.
		assertEquals(1, getNewData("", MAC, SMOKE, "多功能感烟探测器"));
		assertEquals(1, verifyCommand("", 1001L, MAC, SMOKE, 7));
		latest = rows(getDevInfoFromServer("", SMOKE), "dataType");
		assertEquals("120", latest.get("烟检测值").getString("dataValue"));
		// Plain string comparison works because the fixed-width yyyy-MM-dd HH:mm:ss format sorts
		// in time order.
		assertTrue(latest.get("温度").getString("time").compareTo(before) >= 0);
		cloud.state().setOnline(REPEATER, false);
		// With the repeater offline the fetch returns 2; an unknown device returns 0.
		assertEquals(2, getNewData("", MAC, METHANE, "甲烷气体探测器"));
		assertEquals(0, getNewData("", MAC, "039999999999", "多功能感烟探测器"));

		long now = System.currentTimeMillis();
		// 86400000 ms is one day, so past is the local date three days back.
		String today = time(now, "yyyy-MM-dd"), past = time(now - 3 * 86400000L, "yyyy-MM-dd");
		// The data array holds w_data at index 0, s_data at 1 and j_data at 2.
		JSONArray day = new JSONObject(getChartData("", 1001L, SMOKE, past, today)).getJSONArray("data");
		assertEquals(23, day.getJSONObject(0).getJSONArray("w_data").getJSONObject(0).getInt("value"));
		assertEquals(2, day.getJSONObject(1).getJSONArray("s_data").length());
		assertEquals(4, day.getJSONObject(2).getJSONArray("j_data").length());
		String tomorrow = time(now + 86400000L, "yyyy-MM-dd");
		// A range starting tomorrow has no j_data entries.
		assertEquals(0, new JSONObject(getChartData("", 1001L, SMOKE, tomorrow, tomorrow)).getJSONArray("data")
				.getJSONObject(2).getJSONArray("j_data").length());

		JSONArray line = new JSONObject(getLineData("", PROPANE, "丙烷气体探测器", past + " 00:00", today + " 23:59")).getJSONArray("data");
		assertEquals(Arrays.asList("4", "3", "2"), Arrays.asList(line.getJSONObject(0).getString("value"),
				line.getJSONObject(1).getString("value"), line.getJSONObject(2).getString("value")));
		// Starting the range 45 minutes back keeps just one point, against three for the three-day
		// range.
		String recent = time(now - 45 * 60000L, "yyyy-MM-dd HH:mm");
		assertEquals(1, new JSONObject(getLineData("", PROPANE, "丙烷气体探测器", recent, today + " 23:59")).getJSONArray("data").length());
		JSONArray temperature = new JSONObject(getTemperatureLineData("", SMOKE, "多功能感烟探测器", past + " 00:00", today + " 23:59"))
				.getJSONArray("data");
		assertEquals(2, temperature.length());
		assertEquals("23", temperature.getJSONObject(1).getString("value"));

		cloud.state().addSample(PROPANE, "正常", "可燃气浓度", "7");
		// The sample added just before must appear as the last column value.
		JSONArray column = new JSONObject(getChartMess("", 1223L, PROPANE)).getJSONArray("data");
		assertEquals("7", column.getJSONObject(column.length() - 1).getString("value"));
	}

	@Test
	public void valveAndGuardCommands() throws Exception {
		assertEquals(1, checkStatus("", MAC2, PROPANE, "丙烷气体探测器"));
		assertEquals(1, onAndOffValve("", MAC2, PROPANE, "丙烷气体探测器"));
		// The valve call flips the status reported by checkStatus from 1 to 0; an unknown MAC and
		// device give 0.
		assertEquals(0, checkStatus("", MAC2, PROPANE, "丙烷气体探测器"));
		assertEquals(0, onAndOffValve("", "C8:93:46:00:00:03", "070000000001", "一氧化碳气体探测器"));

		assertEquals(1, updateIsOnGuard("", 1001L, REPEATER, MAC, 1));
		// verifyCommand succeeds only for the command type just sent: 10 after arming, not 11; 9
		// after disarming.
		assertEquals(1, verifyCommand("", 1001L, MAC, REPEATER, 10));
		assertEquals(0, verifyCommand("", 1001L, MAC, REPEATER, 11));
		assertEquals(1, updateIsOnGuard("", 1001L, REPEATER, MAC, 0));
		assertEquals(1, verifyCommand("", 1001L, MAC, REPEATER, 9));
		assertEquals(0, updateIsOnGuard("", 1002L, "070000000001", "C8:93:46:00:00:03", 1));
		// Another user's unknown device pair gives 0, while an unknown repeater id for user 1001
		// gives 2.
		assertEquals(2, updateIsOnGuard("", 1001L, "029999999999", MAC, 1));

		// A restore refused to user 1002 (-1) leaves verifyCommand type 6 at 0; the owner's
		// restore makes it 1.
		assertEquals(-1, restoreRepeater("", 1002L, MAC, REPEATER));
		assertEquals(0, verifyCommand("", 1001L, MAC, REPEATER, 6));
		assertEquals(1, restoreRepeater("", 1001L, MAC, REPEATER));
		assertEquals(1, verifyCommand("", 1001L, MAC, REPEATER, 6));

		assertEquals("1.0.2", first(getFirmwareVersion("", MAC2, PROPANE, "丙烷气体探测器")).getString("fwVer"));
		// Upgrading moves the reported firmware from 1.0.2 to 1.0.3.
		assertEquals(1, upDevice("", MAC2, PROPANE, "丙烷气体探测器"));
		assertEquals("1.0.3", first(getFirmwareVersion("", MAC2, PROPANE, "丙烷气体探测器")).getString("fwVer"));
		assertEquals("1200小时", getRunTime("", PROPANE));
		// A device with no recorded run time yields null rather than a string.
		assertNull(getRunTime("", SMOKE));
	}

	@Test
	public void guardSchedules() throws Exception {
		assertEquals(1, rows(getDeviceStatus("", 1001L, REPEATER), "Id").get("101").getInt("flag"));
		// The schedule is stored as given, end time "24:30" included, and becomes row 102.
		assertEquals(1, setDeviceModal("", 1001L, REPEATER, "22:00", "24:30", 1, "周六:", "防盗", 1, "", 0));
		assertEquals(0, setDeviceModal("", 1001L, "029999999999", "22:00", "24:30", 1, "周六:", "防盗", 1, "", 0));
		assertEquals("24:30", rows(getDeviceStatus("", 1001L, REPEATER), "Id").get("102").getString("endTime"));
		assertEquals(1, updateDeviceStatus("", 102L, 1001L, REPEATER, "22:00", "24:30", 1, "周六:周日:", "防盗", 0, "", 0));
		// Without a schedule id the update returns 0 and changes nothing.
		assertEquals(0, updateDeviceStatus("", null, 1001L, REPEATER, "22:00", "24:30", 1, "周六", "防盗", 0, "", 0));
		JSONObject row = rows(getDeviceStatus("", 1001L, REPEATER), "Id").get("102");
		assertEquals("周六:周日:", row.getString("cycle"));
		assertEquals(0, row.getInt("flag"));
		assertEquals(1, deleteDeviceStatus("", 1001L, 101L));
		// Deleting the same schedule twice returns 1 and then 0.
		assertEquals(0, deleteDeviceStatus("", 1001L, 101L));
		assertEquals(NONE, getDeviceStatus("", 1001L, SMOKE));
	}

	/**
	 * Person-list calls report success as errno 0 and a duplicate or missing entry as 1.
	 */
	private static int errno(String reply) throws JSONException {
		return new JSONObject(reply).getInt("errno");
	}

	private static JSONArray persons(String devId) throws JSONException {
		return new JSONObject(GetPersonList("", devId)).getJSONObject("data").getJSONArray("rows");
	}

	@Test
	public void contacts() throws Exception {
		assertEquals("张三", persons(PROPANE).getJSONObject(0).getString("personName"));
		assertEquals(0, persons(REPEATER).length());
		assertEquals(0, errno(AddPersonList("", PROPANE, "王五", "13800000003")));
		// Adding the same name and phone again gives errno 1; modifying twice fails the second
		// time because the old pair is gone.
		assertEquals(1, errno(AddPersonList("", PROPANE, "王五", "13800000003")));
		assertEquals(0, errno(ModPersonList("", PROPANE, "王五", "13800000003", "赵六", "13800000004")));
		assertEquals(1, errno(ModPersonList("", PROPANE, "王五", "13800000003", "赵六", "13800000004")));
		assertEquals("赵六", persons(PROPANE).getJSONObject(1).getString("personName"));
		assertEquals(0, errno(DelPersonList("", PROPANE, "13800000001")));
		assertEquals(1, errno(DelPersonList("", PROPANE, "13800000001")));
		// After the seeded contact with phone 13800000001 is deleted, the renamed contact moves to
		// index 0.
		assertEquals("13800000004", persons(PROPANE).getJSONObject(0).getString("personPhone"));
	}

	@Test
	public void userInfoAndPasswordChange() throws Exception {
		JSONObject info = first(getUserInfo("", 1001L));
		assertEquals("13800000000", info.getString("telephone"));
		// imgUrl stays empty until a portrait is uploaded.
		assertEquals("", info.getString("imgUrl"));
		assertEquals(NONE, getUserInfo("", 0L));
		assertEquals(1, modifyPersonalInfo("", 1001L, "1991-02-03", "female", "demo"));
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
		// Unlike the other calls here, the upload gets a real token from GetToken; the image is
		// sent Base64-encoded.
		assertEquals(1, uploadPortrait(GetToken("demo", "Demo@2024", 1001L), Base64.encode(png), "1700000000000.png"));
		info = first(getUserInfo("", 1001L));
		assertEquals("female", info.getString("gender"));
		assertEquals("1991-02-03", info.getString("birthday"));
		// The URL stored for the portrait must serve back exactly the uploaded bytes.
		assertArrayEquals(png, download(info.getString("imgUrl")));

		// A wrong old password returns -2 and leaves the password unchanged.
		assertEquals(-2, modifyPassWord("", 1001L, "wrong", "New@2024"));
		assertEquals(1, modifyPassWord("", 1001L, "Demo@2024", "New@2024"));
		assertEquals(1001L, checkAccountPassword("demo", "New@2024"));

		assertEquals("123456", getVerifyCodeByUserId("", 1001L));
		// 13900000000 is already taken (see registrationChecks), so the change returns -2.
		assertEquals(-2, modifyPhoneNum("", 1001L, "123456", "13900000000"));
		assertEquals(1, modifyPhoneNum("", 1001L, "123456", "13700000009"));
		List<CloudState.Call> log = cloud.state().log();
		// The server's last logged call shows the parameter names, in order, that the phone change
		// sent.
		CloudState.Call call = log.get(log.size() - 1);
		assertEquals("updateTelephone", call.op);
		assertEquals(Arrays.asList("token", "userId", "telephone"), new ArrayList<String>(call.params.keySet()));
		assertEquals("13700000009", getPhoneNumByUserId("", 1001L));
	}

	@Test
	public void associations() throws Exception {
		// Seeded association id 1 groups SMOKE and METHANE, joined by ';'.
		assertEquals("{\"Table\":[{\"id\":1,\"coordev\":\"030000000001;040000000001\"}]}", getAssociation("", 1001L));
		// A list containing SMOKE or holding a single device is rejected with -1, while PROPANE
		// with REPEATER becomes association 2.
		assertEquals(-1, setAssociation("", 1001L, SMOKE + ";" + PROPANE));
		assertEquals(-1, setAssociation("", 1001L, PROPANE));
		assertEquals(2, setAssociation("", 1001L, PROPANE + ";" + REPEATER));
		// Only the owner can remove an association, and removing the same id again gives -1.
		assertEquals(-1, removeAssociation("", 2, 1002L));
		assertEquals(1, removeAssociation("", 1, 1001L));
		assertEquals(-1, removeAssociation("", 1, 1001L));
		assertEquals(1, deleteDevice_New("", 1001L, MAC, SMOKE));
		// With association 1 gone, SMOKE deletes with code 1 and only association 2 remains.
		assertEquals(Arrays.asList("2"), new ArrayList<String>(rows(getAssociation("", 1001L), "id").keySet()));
	}

	@Test
	public void shares() throws Exception {
		JSONObject row = first(getSharedList("", 1001L));
		assertEquals(1002L, row.getLong("sharedId"));
		assertEquals("friend", row.getString("sharedName"));
		// Sharing with oneself or with an unknown user returns the string "0".
		assertEquals("0", shareDevicesToFriends("", 1001L, "demo"));
		assertEquals("0", shareDevicesToFriends("", 1001L, "nobody"));
		assertEquals(1, deleteSharedByUseName("", 1001L, "friend"));
		assertEquals(0, deleteSharedByUseName("", 1001L, "friend"));
		assertEquals(NONE, getShareAndSharedFriends("", 1001L, "demo"));
		// With the share removed, user 1002 sees its own 2 devices; after it shares with demo,
		// user 1001 sees 4 + 2 = 6.
		assertEquals(2, rows(GetEquipmentInfo_New("", 1002L), "devId").size());
		assertEquals("1", shareDevicesToFriends("", 1002L, "demo"));
		assertEquals("demo", first(getSharedListNew("", 1002L, "demo")).getString("sharedName"));
		assertEquals(6, rows(GetEquipmentInfo_New("", 1001L), "devId").size());
	}

	@Test
	public void versionCheck() throws Exception {
		JSONObject version = new JSONObject(checkUpdate(""));
		assertEquals(1, Integer.parseInt(version.getString("version")));
		// split takes a regex, so "." matches any character; cutting at ".apk" and appending "_V"
		// plus the version name turns .../eifamily.apk into .../eifamily_V1.0.apk.
		String url = version.getString("downloadPath").split(".apk")[0] + "_V" + version.getString("versionname") + ".apk";
		assertEquals("http://127.0.0.1:" + cloud.port() + "/files/app/eifamily_V1.0.apk", url);
		assertTrue(download(url).length > 0);
	}

	/**
	 * The result field is itself a JSON string, so it is parsed a second time; data may be an
	 * object or an array.
	 */
	private static Object data(String reply) throws JSONException {
		return new JSONObject(new JSONObject(reply).getString("result")).get("data");
	}

	@Test
	public void ezvizOpenApi() throws Exception {
		assertEquals("at.demo", VeldeliaYSCameralUtils.getActoken("13800000000"));
		assertEquals("门口", ((JSONObject) data(VeldeliaYSCameralUtils.getCameraInfo("at.demo", "D00000001"))).getString("cameraName"));
		// The returned inviteId must come back from getInviteInfos with the same descriptions, and
		// cancelling it empties that list.
		String invite = ((JSONObject) data(VeldeliaYSCameralUtils.getInvite("at.demo", "c1", "13900000000", "家人", "我", "0", "", "", "",
				"1"))).getString("inviteId");
		JSONObject saved = ((JSONArray) data(VeldeliaYSCameralUtils.getInviteInfos("at.demo", "c1"))).getJSONObject(0);
		assertEquals(invite + " 家人 我", saved.getString("inviteId") + " " + saved.getString("description") + " " + saved.getString("myDesc"));
		VeldeliaYSCameralUtils.cancelInvite("at.demo", invite);
		assertEquals(0, ((JSONArray) data(VeldeliaYSCameralUtils.getInviteInfos("at.demo", "c1"))).length());
		// Page arguments "1","1" return D00000002 first, while "10","0" returns both cameras.
		assertEquals("D00000002", ((JSONArray) data(VeldeliaYSCameralUtils.getCameraList("at.demo", "1", "1"))).getJSONObject(0)
				.getString("deviceSerial"));
		assertEquals(2, ((JSONArray) data(VeldeliaYSCameralUtils.getCameraListInvite("at.demo", "10", "0"))).length());
	}
}
