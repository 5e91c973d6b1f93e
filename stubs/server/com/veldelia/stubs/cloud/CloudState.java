// Stand-in for the product cloud's data and logic (served by CloudServer, whose top comment gives the seed format):
// every SOAP operation of VeldeLiaWebServiceUtil and every EZVIZ Open API method of VeldeliaYSCameralUtils,
// each answered from this state and the request. Every request is logged.
package com.veldelia.stubs.cloud;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudState {
	/** One request: SOAP operation or EZVIZ method, parameters as received (EZVIZ: plus "sign"), reply (null = no result). */
	public static class Call {
		public final String op;
		public final Map<String, String> params;
		public final String reply;

		Call(String op, Map<String, String> params, String reply) {
			this.op = op;
			this.params = params;
			this.reply = reply;
		}
	}

	private static final String NONE = "{\"Table\":[]}";
	private final File seed;
	String base;
	private final List<Call> log = new ArrayList<Call>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Set<Integer>> confirmed = new HashMap<String, Set<Integer>>();
	private final List<JSONObject> invites = new ArrayList<JSONObject>();
	private List<JSONObject> users, devices, samples, contacts, guards, associations, shares, mall, cameras;
	private JSONObject app;
	private String accessToken;
	private int rowId, inviteId;

	CloudState(File seed) throws Exception {
		this.seed = seed;
		reload();
	}

	/** Back to the seed: state, confirmations, stored files and the log. */
	public synchronized void reload() throws Exception {
		JSONObject s = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		log.clear();
		files.clear();
		confirmed.clear();
		invites.clear();
		rowId = inviteId = 0;
		users = list(s, "users");
		devices = list(s, "devices");
		samples = list(s, "samples");
		contacts = list(s, "contacts");
		guards = list(s, "guards");
		associations = list(s, "associations");
		shares = list(s, "shares");
		mall = list(s, "mall");
		cameras = list(s.optJSONObject("ezviz"), "cameras");
		accessToken = s.has("ezviz") ? s.getJSONObject("ezviz").getString("accessToken") : "";
		for (JSONObject u : users) {
			newUser(u);
		}
		for (JSONObject d : devices) {
			newDevice(d);
		}
		for (JSONObject x : samples) {
			if (!x.has("time")) {
				x.put("time", time(System.currentTimeMillis() - x.getLong("minutesAgo") * 60000));
			}
		}
		app = s.has("app") ? s.getJSONObject("app") : new JSONObject();
		storeApk();
	}

	/** The APK at downloadPath and at its _V<versionname>.apk twin, which the app downloads. */
	private void storeApk() throws JSONException {
		if (app.has("downloadPath")) {
			String path = app.getString("downloadPath");
			byte[] apk = app.toString().getBytes(StandardCharsets.UTF_8);
			files.put(path, apk);
			files.put(path.substring(0, path.lastIndexOf(".apk")) + "_V" + app.getString("versionname") + ".apk", apk);
		}
	}

	public synchronized List<Call> log() {
		return new ArrayList<Call>(log);
	}

	/** A reading taken now, as a device upload would store it. */
	public synchronized void addSample(String devId, String devStatus, String dataType, String dataValue) throws JSONException {
		samples.add(new JSONObject().put("devId", devId).put("time", time(System.currentTimeMillis())).put("devStatus", devStatus)
				.put("dataType", dataType).put("dataValue", dataValue));
	}

	/** A new app version published for download. */
	public synchronized void publishVersion(int version, String versionName) throws JSONException {
		app.put("version", version).put("versionname", versionName);
		storeApk();
	}

	public synchronized void setOnline(String devId, boolean online) throws JSONException {
		device(devId).put("online", online ? 1 : 0);
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	synchronized String soap(String op, Map<String, String> p) throws JSONException {
		String reply = answer(op, p);
		log.add(new Call(op, p, reply));
		return reply;
	}

	private String answer(String op, Map<String, String> p) throws JSONException {
		String devId = p.get("devId");
		JSONObject d = device(devId);
		JSONObject u = user(l(p, "userId"));
		switch (op) {
		case "get_token": {
			JSONObject x = userBy("userName", p.get("userName"));
			if (x == null || !x.getString("password").equals(p.get("password"))) {
				return null;
			}
			if (x.getString("token").isEmpty()) {
				x.put("token", UUID.randomUUID().toString().replace("-", ""));
			}
			return x.getString("token");
		}
		case "GetEquipmentInfo":
		case "GetEquipmentInfo_New":
		case "getAllEquipment": {
			long id = l(p, "UserId");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject x : devices) {
				if (x.getLong("userId") == id) {
					rows.add(row(x, 0));
				}
			}
			for (JSONObject s : shares) {
				for (JSONObject x : devices) {
					if (s.getLong("sharedId") == id && x.getLong("userId") == s.getLong("userId")) {
						rows.add(row(x, 1));
					}
				}
			}
			return table(rows);
		}
		case "query_person_to_device": {
			JSONArray rows = new JSONArray();
			for (JSONObject c : contacts) {
				if (c.getString("devId").equals(devId)) {
					rows.put(c);
				}
			}
			return new JSONObject().put("errno", 0).put("data", new JSONObject().put("rows", rows)).toString();
		}
		case "delete_person_to_device":
			return errno(contacts.remove(contact(devId, p.get("person_phone"))), "无此联系人");
		case "add_person_to_device": {
			boolean free = contact(devId, p.get("person_phone")) == null;
			if (free) {
				contacts.add(new JSONObject().put("devId", v(p, "devId")).put("personName", v(p, "person_Name"))
						.put("personPhone", v(p, "person_phone")));
			}
			return errno(free, "联系人已存在");
		}
		case "modify_person_to_device": {
			JSONObject c = contact(devId, p.get("personPhone_orgin"));
			boolean found = c != null && c.getString("personName").equals(p.get("personName_orgin"));
			if (found) {
				c.put("personName", v(p, "personName_modify")).put("personPhone", v(p, "personPhone_modify"));
			}
			return errno(found, "无此联系人");
		}
		case "GetAlarmRecords":
		case "getTherChart":
		case "getNearbyPointsFromServer":
			return NONE;
		case "UpdataClientID": {
			JSONObject x = user(l(p, "UserId"));
			if (x == null) {
				return "0";
			}
			x.getJSONObject("clientIds").put(p.get("clientid"), v(p, "systemType"));
			return "1";
		}
		case "addEquipment": {
			if (u == null) {
				return "0";
			}
			if (d != null && d.getLong("userId") != u.getLong("userId")) {
				return "3";
			}
			if (d == null) {
				d = new JSONObject().put("devId", v(p, "devId")).put("userId", u.getLong("userId"));
				newDevice(d);
				devices.add(d);
			}
			int rank = 1;
			for (JSONObject x : devices) {
				if (x != d && x.getInt("rank") == 1 && x.getString("macAddr").equals(p.get("mac"))) {
					rank = 2;
				}
			}
			d.put("devType", v(p, "devType")).put("location", v(p, "location")).put("macAddr", v(p, "mac")).put("rank", rank)
					.put("online", 1);
			return "1";
		}
		case "addFamilyUser": {
			if (userBy("userName", p.get("username")) != null) {
				return "0";
			}
			long id = 0;
			for (JSONObject x : users) {
				id = Math.max(id, x.getLong("userId"));
			}
			JSONObject x = new JSONObject().put("userId", id + 1).put("userName", v(p, "username")).put("password", v(p, "password"))
					.put("telephone", v(p, "telephone"));
			newUser(x);
			users.add(x);
			return String.valueOf(id + 1);
		}
		case "updataMacAddr":
		case "addOneBuFang":
			return "1";
		case "getCode": {
			JSONObject x = userBy("telephone", p.get("strTelNum"));
			return x == null ? "123456" : x.getString("verifyCode");
		}
		case "checkPhoneNumber":
			return userBy("telephone", p.get("phoneNum")) == null ? "1" : "0";
		case "checkUserName":
			return userBy("userName", p.get("userName")) == null ? "1" : "0";
		case "checkAccountPassword":
			for (JSONObject x : users) {
				String account = p.get("account");
				if ((x.getString("userName").equals(account) || x.getString("telephone").equals(account))
						&& x.getString("password").equals(p.get("password"))) {
					return String.valueOf(x.getLong("userId"));
				}
			}
			return "0";
		case "resetEquipment":
		case "inToAdding":
			return d != null && online(d) ? "1" : "0";
		case "getChartMess": {
			JSONArray data = new JSONArray();
			for (JSONObject x : samples(devId)) {
				String t = x.getString("time");
				if (t.startsWith(today())) {
					data.put(new JSONObject().put("label", t.substring(11, 16)).put("value", x.getString("dataValue")));
				}
			}
			return new JSONObject().put("chart", new JSONObject().put("caption", "监测值")).put("data", data).toString();
		}
		case "getAlarmInfor": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject x : latest(devId)) {
				rows.add(new JSONObject().put("devId", devId).put("devType", d.getString("devType")).put("time", x.getString("time"))
						.put("devStatus", x.getString("devStatus")).put("dataType", x.getString("dataType"))
						.put("dataValue", x.getString("dataValue")));
			}
			return table(rows);
		}
		case "getRepeaterInfo": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject x : devices) {
				if (x.getString("macAddr").equals(p.get("macAddr"))) {
					rows.add(row(x, 0));
				}
			}
			return table(rows);
		}
		case "deleteDevice":
		case "deleteDevice_New":
			if (d == null) {
				return "0";
			}
			if (d.getLong("userId") != l(p, "userId")) {
				return "-1";
			}
			for (JSONObject a : associations) {
				if (Arrays.asList(a.getString("coordev").split(";")).contains(devId)) {
					return "3";
				}
			}
			for (JSONObject x : devices) {
				if (d.getInt("rank") == 1 && x != d && x.getString("macAddr").equals(d.getString("macAddr"))) {
					return "4";
				}
			}
			if (!online(d)) {
				return "2";
			}
			remove(d);
			return "1";
		case "deleteClientId":
			if (u == null) {
				return "0";
			}
			if ("".equals(p.get("clientId"))) {
				u.put("clientIds", new JSONObject());
			} else {
				u.getJSONObject("clientIds").remove(p.get("clientId"));
			}
			return "1";
		case "shareDevicesToFriends": {
			JSONObject friend = userBy("userName", p.get("username"));
			if (u == null || friend == null || friend == u) {
				return "0";
			}
			if (share(l(p, "userId"), p.get("username")) == null) {
				shares.add(new JSONObject().put("userId", l(p, "userId")).put("sharedId", friend.getLong("userId"))
						.put("sharedName", friend.getString("userName")).put("sharedTime", time(System.currentTimeMillis()))
						.put("sharedRemark", ""));
			}
			return "1";
		}
		case "deleteSharedByUseName":
			return shares.remove(share(l(p, "userId"), p.get("username"))) ? "1" : "0";
		case "getSharedList":
		case "getShareAndSharedFriends":
		case "GetshareToFriendsPhoto": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject s : shares) {
				if (s.getLong("userId") == l(p, "userId")
						&& (!op.equals("GetshareToFriendsPhoto") || s.getString("sharedName").equals(p.get("username")))) {
					rows.add(new JSONObject().put("sharedId", s.getLong("sharedId")).put("sharedName", s.getString("sharedName"))
							.put("sharedTime", s.getString("sharedTime")).put("sharedRemark", s.getString("sharedRemark"))
							.put("sharedPortraitPath", portrait(user(s.getLong("sharedId")))));
				}
			}
			return table(rows);
		}
		case "getCurrentDayHistory": {
			String begin = or(p.get("beginTime"), today()), end = or(p.get("endTime"), today());
			JSONArray w = new JSONArray(), s = new JSONArray(), j = new JSONArray();
			for (JSONObject x : samples(devId)) {
				String t = x.getString("time"), type = x.getString("dataType");
				if (t.substring(0, 10).compareTo(begin) >= 0 && t.substring(0, 10).compareTo(end) <= 0) {
					("温度".equals(type) ? w : "湿度".equals(type) ? s : j).put(new JSONObject().put("time", t).put("value", value(x)));
				}
			}
			return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("w_data", w).put("j_data", new JSONArray()))
					.put(new JSONObject().put("s_data", s).put("j_data", new JSONArray())).put(new JSONObject().put("j_data", j)))
					.toString();
		}
		case "getLineData":
		case "getTemperatureLineData": {
			String begin = or(p.get("beginTime"), today() + " 00:00"), end = or(p.get("endTime"), today() + " 23:59");
			boolean temperature = op.equals("getTemperatureLineData");
			List<JSONObject> list = samples(devId);
			Collections.reverse(list);
			JSONArray data = new JSONArray();
			for (JSONObject x : list) {
				String t = x.getString("time").substring(0, 16), type = x.getString("dataType");
				if (t.compareTo(begin) >= 0 && t.compareTo(end) <= 0
						&& (temperature ? "温度".equals(type) : !"温度".equals(type) && !"湿度".equals(type))) {
					data.put(new JSONObject().put("time", t).put("value", String.valueOf(value(x))));
				}
			}
			return new JSONObject().put("data", data).toString();
		}
		case "onAndOffValve":
			if (d == null || !online(d)) {
				return "0";
			}
			d.put("valve", 1 - d.getInt("valve"));
			return "1";
		case "checkStatus":
			return d == null ? "0" : String.valueOf(d.getInt("valve"));
		case "getVersion": {
			JSONObject a = new JSONObject(app.toString());
			a.put("version", String.valueOf(app.get("version")));
			if (app.has("downloadPath")) {
				a.put("downloadPath", base + app.getString("downloadPath"));
			}
			return a.toString();
		}
		case "getNewData":
			if (d == null) {
				return "0";
			}
			if (!d.getString("macAddr").equals(p.get("mac"))) {
				return "-1";
			}
			if (!online(d)) {
				return "2";
			}
			for (JSONObject x : latest(devId)) {
				samples.add(new JSONObject(x.toString()).put("time", time(System.currentTimeMillis())));
			}
			confirm(devId, 7);
			return "1";
		case "getPhoneNumByUserId":
			return u == null ? null : u.getString("telephone");
		case "getPhoneNumByUsername": {
			JSONObject x = userBy("userName", p.get("username"));
			return x == null ? null : x.getString("telephone");
		}
		case "sendLatLongToServer": {
			JSONObject x = user(l(p, "userid"));
			if (x == null) {
				return "0";
			}
			x.put("position", new JSONObject().put("lat", v(p, "xLatitude")).put("long", v(p, "yLongitude")).put("bssid", v(p, "bssid"))
					.put("ssid", v(p, "ssid")));
			return "1";
		}
		case "resetPassword": {
			JSONObject x = userBy("telephone", p.get("phoneNumber"));
			if (x == null) {
				return "0";
			}
			x.put("password", v(p, "newPassword"));
			return "1";
		}
		case "setDeviceModal": {
			if (d == null) {
				return "0";
			}
			long id = 0;
			for (JSONObject g : guards) {
				id = Math.max(id, g.getLong("Id"));
			}
			guards.add(guard(id + 1, p));
			return "1";
		}
		case "getDeviceStatus": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : guards) {
				if (g.getString("devId").equals(devId)) {
					rows.add(g);
				}
			}
			return table(rows);
		}
		case "updateDeviceStatus": {
			JSONObject g = guardById(l(p, "Id"));
			if (g == null) {
				return "0";
			}
			guards.set(guards.indexOf(g), guard(l(p, "Id"), p));
			return "1";
		}
		case "deleteDeviceStatus":
			return guards.remove(guardById(l(p, "Id"))) ? "1" : "0";
		case "deleteAllDeviceStatus":
			guards.removeIf(g -> g.optString("devId").equals(devId));
			return "1";
		case "setDeviceOnGuard":
			if (d == null) {
				return "2";
			}
			if (!online(d)) {
				return "0";
			}
			d.put("guard", i(p, "status"));
			for (JSONObject g : guards) {
				if (g.getString("devId").equals(devId)) {
					g.put("flag", i(p, "status"));
				}
			}
			return "1";
		case "upDevice":
			if (d == null || !online(d)) {
				return "0";
			}
			d.put("fwVer", d.getString("latestVer"));
			return "1";
		case "getFirmwareVersion":
			return d == null ? NONE
					: table(Collections.singletonList(new JSONObject().put("fwVer", d.getString("fwVer")).put("latestVer", d.getString("latestVer"))));
		case "getDeviceRuntime":
			return d == null || !d.has("runTime") ? null : d.getString("runTime");
		case "clearSound":
			if (d == null) {
				return "0";
			}
			d.put("isSound", "NO");
			return "1";
		case "editLocation":
			if (d == null) {
				return "0";
			}
			if (d.getLong("userId") != l(p, "userId")) {
				return "2";
			}
			d.put("location", v(p, "location"));
			return "1";
		case "getUserInfo":
			return u == null ? NONE
					: table(Collections.singletonList(new JSONObject().put("birthday", u.getString("birthday")).put("gender", u.getString("gender"))
							.put("telephone", u.getString("telephone")).put("imgUrl", portrait(u))));
		case "modifyPersonalInfo":
			if (u == null) {
				return "0";
			}
			u.put("birthday", v(p, "birthday")).put("gender", v(p, "gender"));
			return "1";
		case "modifyPassWord":
			if (u == null) {
				return "0";
			}
			if (!u.getString("password").equals(p.get("oldpsd"))) {
				return "-2";
			}
			u.put("password", v(p, "newpsd"));
			return "1";
		case "UploadFile": {
			JSONObject x = null;
			for (JSONObject y : users) {
				if (!y.getString("token").isEmpty() && y.getString("token").equals(p.get("token"))) {
					x = y;
				}
			}
			byte[] data;
			try {
				data = Base64.getDecoder().decode(p.get("fileBytes").replaceAll("\\s", ""));
			} catch (RuntimeException e) {
				return "0";
			}
			if (x == null || p.get("fileName") == null) {
				return "0";
			}
			x.put("portrait", p.get("fileName"));
			files.put("/files/portrait/" + p.get("fileName"), data);
			return "1";
		}
		case "getVerifyCodeByUserId":
			return u == null ? null : u.getString("verifyCode");
		case "updateTelephone": {
			if (u == null) {
				return "-1";
			}
			JSONObject x = userBy("telephone", p.get("telephone"));
			if (x != null && x != u) {
				return "-2";
			}
			u.put("telephone", v(p, "telephone"));
			return "1";
		}
		case "feedBack":
			if (u == null) {
				return "0";
			}
			u.getJSONArray("feedback").put(new JSONObject(p));
			return "1";
		case "addSystemType":
			if (u == null) {
				return "0";
			}
			u.put("systemType", v(p, "systemType"));
			return "1";
		case "updateSoftVersion":
			if (u == null) {
				return "0";
			}
			u.put("softVersion", i(p, "Version"));
			return "1";
		case "getEIMall":
			return table(mall);
		case "resetCompanyData":
			if (d == null) {
				return "0";
			}
			if (d.getLong("userId") != l(p, "userId")) {
				return "-1";
			}
			if (!online(d)) {
				return "0";
			}
			for (JSONObject x : new ArrayList<JSONObject>(devices)) {
				if (x != d && x.getString("macAddr").equals(d.getString("macAddr"))) {
					remove(x);
				}
			}
			confirm(devId, 6);
			return "1";
		case "verifyCommand": {
			int family = i(p, "flagType");
			if (family >= 8 && family <= 11) {
				return d != null && d.getInt("guard") == (family % 2 == 0 ? 1 : 0) ? "1" : "0";
			}
			return confirmed.containsKey(devId) && confirmed.get(devId).contains(family) ? "1" : "0";
		}
		case "deleteAllDevice": {
			if (u == null) {
				return "0";
			}
			for (JSONObject x : new ArrayList<JSONObject>(devices)) {
				if (x.getLong("userId") == l(p, "userId")) {
					remove(x);
				}
			}
			return "1";
		}
		case "OneKeyCalibration":
			return u == null ? "0" : "1";
		case "autoSMSReply":
			if (u == null) {
				return "0";
			}
			u.getJSONArray("outbox").put(v(p, "message"));
			return "1";
		case "addAsctOfFinder": {
			List<String> ids = new ArrayList<String>();
			for (String id : String.valueOf(p.get("coorDev")).split(";")) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
			if (ids.size() < 2) {
				return "-1";
			}
			int id = 0;
			for (JSONObject a : associations) {
				id = Math.max(id, a.getInt("id"));
				if (!Collections.disjoint(ids, Arrays.asList(a.getString("coordev").split(";")))) {
					return "-1";
				}
			}
			associations.add(new JSONObject().put("id", id + 1).put("userId", l(p, "userId")).put("coordev", p.get("coorDev")));
			return String.valueOf(id + 1);
		}
		case "dleAsctOfFinder":
			for (JSONObject a : associations) {
				if (a.getInt("id") == i(p, "id") && a.getLong("userId") == l(p, "userId")) {
					associations.remove(a);
					return "1";
				}
			}
			return "-1";
		case "findAsctOfFinder": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : associations) {
				if (a.getLong("userId") == l(p, "userId")) {
					rows.add(new JSONObject().put("id", a.getInt("id")).put("coordev", a.getString("coordev")));
				}
			}
			return table(rows);
		}
		case "updata_aep_deviceId":
			if (d == null) {
				return "0";
			}
			d.put("imei", v(p, "imei")).put("aepDeviceId", v(p, "deviceId"));
			return "1";
		default:
			throw new IllegalArgumentException("unknown operation " + op);
		}
	}

	synchronized String ezviz(JSONObject request) throws JSONException {
		String method = request.optString("method");
		JSONObject p = request.has("params") ? request.getJSONObject("params") : new JSONObject();
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String key : (Iterable<String>) p::keys) {
			params.put(key, p.get(key).toString());
		}
		// The sign is only recorded in the log and never checked, whereas the EZVIZ Open API
		// refuses a request whose sign does not match.
		params.put("sign", request.getJSONObject("system").optString("sign"));
		Object data = new JSONObject();
		switch (method) {
		case "token/getAccessToken":
			data = new JSONObject().put("accessToken", accessToken);
			break;
		case "camera/getCameraInfo":
			for (JSONObject c : cameras) {
				if (c.optString("deviceSerial").equals(p.optString("deviceSerial"))) {
					data = c;
				}
			}
			break;
		case "invite/saveInvite": {
			JSONObject invite = new JSONObject(p.toString()).put("inviteId", String.valueOf(++inviteId));
			invite.remove("accessToken");
			invites.add(invite);
			data = new JSONObject().put("inviteId", invite.getString("inviteId"));
			break;
		}
		case "invite/cancelInvite":
			invites.removeIf(invite -> invite.optString("inviteId").equals(p.optString("inviteId")));
			break;
		case "invite/getInviteInfos": {
			JSONArray list = new JSONArray();
			for (JSONObject invite : invites) {
				if (invite.optString("cameraId").equals(p.optString("cameraId"))) {
					list.put(invite);
				}
			}
			data = list;
			break;
		}
		case "cameraListInvite":
		case "cameraList": {
			int size = p.optInt("pageSize"), from = Math.min(p.optInt("pageStart") * size, cameras.size());
			data = new JSONArray(cameras.subList(from, Math.min(from + size, cameras.size())));
			break;
		}
		default:
			data = null;
		}
		String reply = (data == null ? new JSONObject().put("result", new JSONObject().put("code", "400").put("msg", "unknown method"))
				: new JSONObject().put("result", new JSONObject().put("code", "200").put("msg", "操作成功!").put("data", data))).toString();
		log.add(new Call(method, params, reply));
		return reply;
	}

	private static List<JSONObject> list(JSONObject from, String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = from == null ? null : from.optJSONArray(key);
		for (int n = 0; array != null && n < array.length(); n++) {
			list.add(array.getJSONObject(n));
		}
		return list;
	}

	private static void defaults(JSONObject o, Object... pairs) throws JSONException {
		for (int n = 0; n < pairs.length; n += 2) {
			if (!o.has((String) pairs[n])) {
				o.put((String) pairs[n], pairs[n + 1]);
			}
		}
	}

	private static void newUser(JSONObject u) throws JSONException {
		defaults(u, "token", "", "gender", "", "birthday", "", "telephone", "", "verifyCode", "123456", "portrait", "",
				"clientIds", new JSONObject(), "feedback", new JSONArray(), "outbox", new JSONArray());
	}

	private void newDevice(JSONObject d) throws JSONException {
		defaults(d, "location", "", "online", 1, "fwVer", "1.0.0", "latestVer", "1.0.0", "valve", 0, "guard", 0, "isSound", "NO", "imei", "");
		d.put("id", ++rowId);
	}

	private JSONObject user(long id) throws JSONException {
		for (JSONObject u : users) {
			if (u.getLong("userId") == id) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userBy(String key, String value) {
		for (JSONObject u : users) {
			if (u.optString(key).equals(value)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject device(String devId) {
		for (JSONObject d : devices) {
			if (d.optString("devId").equals(devId)) {
				return d;
			}
		}
		return null;
	}

	private JSONObject contact(String devId, String phone) {
		for (JSONObject c : contacts) {
			if (c.optString("devId").equals(devId) && c.optString("personPhone").equals(phone)) {
				return c;
			}
		}
		return null;
	}

	private JSONObject share(long owner, String name) throws JSONException {
		for (JSONObject s : shares) {
			if (s.getLong("userId") == owner && s.getString("sharedName").equals(name)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject guardById(long id) throws JSONException {
		for (JSONObject g : guards) {
			if (g.getLong("Id") == id) {
				return g;
			}
		}
		return null;
	}

	private static JSONObject guard(long id, Map<String, String> p) throws JSONException {
		return new JSONObject().put("Id", id).put("userId", l(p, "userId")).put("devId", v(p, "devId")).put("startTime", v(p, "startTime"))
				.put("endTime", v(p, "endTime")).put("isSecondDay", i(p, "isSecondDay")).put("cycle", v(p, "cycle"))
				.put("setType", v(p, "setType")).put("flag", i(p, "flag")).put("remark", v(p, "remark")).put("isOnGuard", i(p, "isOnGuard"));
	}

	/** False when the device or the rank-1 device of its macAddr is offline. */
	private boolean online(JSONObject d) throws JSONException {
		for (JSONObject x : devices) {
			if (x.getInt("rank") == 1 && x.getString("macAddr").equals(d.getString("macAddr")) && x.getInt("online") != 1) {
				return false;
			}
		}
		return d.getInt("online") == 1;
	}

	private void remove(JSONObject d) {
		String devId = d.optString("devId");
		devices.remove(d);
		contacts.removeIf(x -> x.optString("devId").equals(devId));
		guards.removeIf(x -> x.optString("devId").equals(devId));
		samples.removeIf(x -> x.optString("devId").equals(devId));
		confirm(devId, 5);
	}

	private void confirm(String devId, int family) {
		confirmed.computeIfAbsent(devId, k -> new HashSet<Integer>()).add(family);
	}

	private JSONObject row(JSONObject d, int shared) throws JSONException {
		JSONObject owner = user(d.getLong("userId"));
		return new JSONObject().put("id", d.getInt("id")).put("userId", String.valueOf(d.getLong("userId"))).put("devId", d.getString("devId"))
				.put("devType", d.getString("devType")).put("location", d.getString("location")).put("online", d.getInt("online"))
				.put("macAddr", d.getString("macAddr")).put("isSound", d.getString("isSound")).put("rank", d.getInt("rank"))
				.put("isShared", shared).put("userName", owner == null ? "" : owner.getString("userName")).put("imei", d.getString("imei"))
				.put("fwVer", d.getString("fwVer")).put("latestVer", d.getString("latestVer"));
	}

	/** Samples of devId, oldest first. */
	private List<JSONObject> samples(String devId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject x : samples) {
			if (x.optString("devId").equals(devId)) {
				list.add(x);
			}
		}
		list.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		return list;
	}

	/** The latest sample of each dataType of a known device, types in the order they first appear. */
	private List<JSONObject> latest(String devId) {
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		for (JSONObject x : device(devId) == null ? Collections.<JSONObject>emptyList() : samples) {
			JSONObject old = latest.get(x.optString("dataType"));
			if (x.optString("devId").equals(devId) && (old == null || old.optString("time").compareTo(x.optString("time")) <= 0)) {
				latest.put(x.optString("dataType"), x);
			}
		}
		return new ArrayList<JSONObject>(latest.values());
	}

	private String portrait(JSONObject u) throws JSONException {
		return u == null || u.getString("portrait").isEmpty() ? "" : base + "/files/portrait/" + u.getString("portrait");
	}

	private static String table(List<JSONObject> rows) throws JSONException {
		return new JSONObject().put("Table", new JSONArray(rows)).toString();
	}

	private static String errno(boolean ok, String message) throws JSONException {
		return (ok ? new JSONObject().put("errno", 0) : new JSONObject().put("errno", 1).put("errmsg", message)).toString();
	}

	private static int value(JSONObject sample) throws JSONException {
		return (int) Math.round(Double.parseDouble(sample.getString("dataValue")));
	}

	private static Object v(Map<String, String> p, String key) {
		return p.get(key) == null ? JSONObject.NULL : p.get(key);
	}

	private static long l(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int i(Map<String, String> p, String key) {
		return (int) l(p, key);
	}

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	private static String today() {
		return time(System.currentTimeMillis()).substring(0, 10);
	}
}
