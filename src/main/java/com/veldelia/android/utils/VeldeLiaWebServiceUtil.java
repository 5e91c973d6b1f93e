/*
 * Client-side wrappers for a SOAP 1.1 web service, one public static method per remote operation.
 * Each method packs its arguments into a ksoap2 SoapObject named after the operation and posts it
 * through a new HttpTransportSE to SERVICE_URL. It then turns the first property of the reply into
 * a String, int or long. The HTTP call runs on a new Thread inside a FutureTask, and the caller
 * blocks on get with a fixed timeout, so every method behaves as a synchronous call with a bounded
 * wait. Any timeout, transport error, SOAP fault or unparsable reply is caught, printed, and
 * replaced by a per-method default (null, 0, 0L or -1). The only shared state is the three
 * constants, and no call order is enforced; most methods simply send the token argument they are
 * given.
 */
package com.veldelia.android.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// WebService调用工具类
public class VeldeLiaWebServiceUtil {

	/**
	 * Namespace of every request element and also the start of every SOAPAction value, because
	 * SERVICE_ACTION below is this same string.
	 */
	final static String SERVICE_NS = "http://ns.example/";
	/**
	 * Read once, when the class is initialised, from the system property veldelia.soap.url, with
	 * the literal endpoint as the fallback. Setting the property after the class has loaded does
	 * not change the URL that any method uses.
	 */
	final static String SERVICE_URL = System.getProperty("veldelia.soap.url", "https://www.service.example:9020/Interface.asmx");
	/**
	 * Each SOAPAction is built as this string followed directly by the operation name, with no
	 * separator added, so the namespace has to end with its own trailing slash for the action to
	 * read as namespace/operation.
	 */
	final static String SERVICE_ACTION = SERVICE_NS;

	// 获取令牌(用户名，密码，用户ID)
	public static String GetToken(final String userName, final String password, final long userId) {
		// A fresh transport for each call. Nothing built here is reused across calls, so
		// concurrent callers never share a connection object or an envelope.
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The element name get_token must match the operation string passed to ht.call below.
		// Every method keeps these as two separate literals, so renaming only one of them sends a
		// body and a SOAPAction that disagree.
		SoapObject object = new SoapObject(SERVICE_NS, "get_token");
		// Properties are written in the order they are added: userName, then password, then
		// userId, with userId sent as a long. The element names go out exactly as spelled here.
		object.addProperty("userName", userName);
		object.addProperty("password", password);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		// dotNet, like bodyOut, is only read when ht.call writes the envelope, so the order of
		// these two assignments makes no difference. Both must be set before the task starts.
		envelope.dotNet = true;

		// ht and envelope are final so that the anonymous Callable can capture them. The Callable
		// runs on the worker thread started below and is the only code that touches the network.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				// Blocks the worker thread until the HTTP reply has been read and parsed into
				// envelope.bodyIn. An IOException or XML parse error thrown here propagates out of
				// call(), and FutureTask stores it for get to rethrow as an ExecutionException.
				ht.call(SERVICE_ACTION + "get_token", envelope);
				// getResponse throws when the body holds a SOAP fault. Otherwise ret is used only
				// as a null check, and the value actually returned is read from bodyIn directly.
				ret = envelope.getResponse();
				if (ret != null) {
					// The cast assumes bodyIn is a SoapObject. Any other type throws
					// ClassCastException, which ends the same way as a network failure, with null
					// handed to the caller.
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Only the first child property is returned. String.valueOf turns a null
					// property into the four-character text null rather than a null reference, so
					// a caller that checks only for null will treat that text as a real token.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		// One raw Thread per call, neither pooled nor named. The new thread inherits the daemon
		// status of the thread that calls this method.
		new Thread(task).start();

		try {
			// Waits at most 5 seconds. On timeout the task is neither cancelled nor interrupted,
			// so the request can still reach the service; its reply is then discarded because the
			// caller has already received null.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			// Catching Exception folds TimeoutException, ExecutionException and
			// InterruptedException into one path. When get is interrupted, the calling thread's
			// interrupted status stays cleared after this catch.
			e.printStackTrace();
		}

		// Reached only through the catch. A null here covers timeout, transport error, fault and
		// bad reply alike, and the caller cannot tell which one happened.
		return null;
	}

	// 获取设备信息
	public static String GetEquipmentInfo(final String token, final long userId) {
		// Same request pattern as GetToken: a fresh transport, a SOAP 1.1 envelope, a worker
		// thread, a 5-second wait, and null on any failure.
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "GetEquipmentInfo");
		object.addProperty("token", token);
		// The element is UserId with a capital U. Element names go out exactly as written, so this
		// and the userId used by other operations produce different XML elements.
		object.addProperty("UserId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "GetEquipmentInfo", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first reply property is returned as plain text. Any structure inside it
					// is left for the caller to parse.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// Bounded at 5 seconds. A device list that arrives later is lost to the caller,
			// although the worker thread still finishes the call.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取成员信息
	public static String GetPersonList(final String token, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Sends query_person_to_device with the device id plus two paging values that are fixed in
		// code rather than taken from the caller: pageSize 0 and pageNum 20, both sent as ints.
		SoapObject object = new SoapObject(SERVICE_NS, "query_person_to_device");
		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("pageSize", 0);
		object.addProperty("pageNum", 20);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "query_person_to_device", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Returns the first property as text, or the text null if that property is
					// null. The method does not page or merge results itself.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// Same 5-second bound as the other queries. If it is exceeded, the method falls
			// through to return null.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 删除成员信息
	public static String DelPersonList(final String token, final String devId, final String personPhone) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Apart from token and devId, the only identifier sent is person_phone, so the request
		// names the person by phone number alone.
		SoapObject object = new SoapObject(SERVICE_NS, "delete_person_to_device");
		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("person_phone", personPhone);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "delete_person_to_device", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The service's reply comes back as a string, not parsed. Success or failure
					// must be read from its text by the caller.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null here means the call produced no usable reply within 5 seconds. It does not say
		// whether the deletion happened, because the worker thread may still complete the request.
		return null;
	}

	// 添加成员信息
	public static String AddPersonList(final String token, final String devId, final String personName,
			final String personPhone) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Name and phone go out as person_Name and person_phone. Element names are sent literally,
		// so changing the casing changes the element the service receives.
		SoapObject object = new SoapObject(SERVICE_NS, "add_person_to_device");
		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("person_Name", personName);
		object.addProperty("person_phone", personPhone);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "add_person_to_device", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// As in the other String methods, the first property is converted with
					// String.valueOf and never parsed.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// 5-second bound. After a timeout the add may still be applied on the service while
			// the caller receives null.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 修改成员信息
	public static String ModPersonList(final String token, final String devId, final String personNameOrigin,
			final String personPhoneOrigin, final String personNameModify, final String personPhoneModify) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Sends both the old pair (personName_orgin, personPhone_orgin) and the new pair
		// (personName_modify, personPhone_modify). Six properties in all, in this exact order.
		SoapObject object = new SoapObject(SERVICE_NS, "modify_person_to_device");
		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("personName_orgin", personNameOrigin);
		object.addProperty("personPhone_orgin", personPhoneOrigin);
		object.addProperty("personName_modify", personNameModify);
		object.addProperty("personPhone_modify", personPhoneModify);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "modify_person_to_device", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Returns the service's textual answer unchanged. Interpreting it as success
					// or failure is up to the caller.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取设备信息
	public static String GetEquipmentInfo_New(final String token, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same arguments, element names and reply handling as GetEquipmentInfo, including the
		// UserId spelling. Only the operation name differs, so a caller switches between the two
		// by choosing the method.
		SoapObject object = new SoapObject(SERVICE_NS, "GetEquipmentInfo_New");
		object.addProperty("token", token);
		object.addProperty("UserId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "GetEquipmentInfo_New", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first reply property is returned as text, or null on timeout or error.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取设备报警记录
	public static String GetAlarmRecords(final String token, final String serialNum) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// This operation identifies the device by serialNum rather than by the devId used by most
		// device calls.
		SoapObject object = new SoapObject(SERVICE_NS, "GetAlarmRecords");
		object.addProperty("token", token);
		object.addProperty("serialNum", serialNum);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "GetAlarmRecords", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The alarm records arrive as the text of the first property. An empty string
					// and the text null are both possible returns, distinct from the Java null
					// returned on failure.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 更新登录信息
	public static int UpdataClientID(final String token, final String clientId, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Registers a client id for a user. The clientid element is lower case, and systemType is
		// not a parameter but the fixed string android, so every request from this method reports
		// that platform.
		SoapObject object = new SoapObject(SERVICE_NS, "UpdataClientID");
		object.addProperty("token", token);
		object.addProperty("clientid", clientId);
		object.addProperty("UserId", userId);
		object.addProperty("systemType", "android");

		envelope.bodyOut = object;
		envelope.dotNet = true;

		// The task is typed Integer and call() never returns null, so unboxing the get result
		// cannot throw. A reply of 1 parses to 1, while a non-numeric reply throws
		// NumberFormatException inside the task and ends as 0 through the catch.
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "UpdataClientID", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				// A null response also yields 0, so a returned 0 covers a null response, a failure
				// and a genuine 0 reply alike.
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 添加设备
	public static int addEquipment(final String token, final long userId,
								   final String devId, final String devType, final String location, final String mac) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Six parameters in fixed order: token, userId, devId, devType, location, mac. devType and
		// location are strings passed through untouched.
		SoapObject object = new SoapObject(SERVICE_NS, "addEquipment");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);
		object.addProperty("devType", devType);
		object.addProperty("location", location);
		object.addProperty("mac", mac);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "addEquipment", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property is parsed as a decimal int. For example, a reply of 5
					// gives 5, while a reply of 5.0 or an empty string throws and becomes 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			// 0 on timeout or error. Any other value is whatever integer the service put first in
			// its reply.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 注册账号（用户名，密码，手机号）
	public static long addFamilyUser(final String username, final String password, final String telephone) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Registration needs no token: username, password and telephone make up the whole request.
		SoapObject object = new SoapObject(SERVICE_NS, "addFamilyUser");
		object.addProperty("username", username);
		object.addProperty("password", password);
		object.addProperty("telephone", telephone);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		// The result is typed Long and parsed with Long.parseLong, so an id beyond int range, such
		// as 3000000000, comes back intact.
		FutureTask<Long> task = new FutureTask<Long>(new Callable<Long>() {

			@Override
			public Long call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "addFamilyUser", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Unlike the String methods, toString is called directly. A null first
					// property therefore throws NullPointerException inside the task, and the
					// caller gets 0L rather than any text.
					return Long.parseLong(result.getProperty(0).toString());

				}
				return 0l;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 0L is the only failure signal and is also returned when the response is null. A
		// registration that times out may still have been created on the service.
		return 0l;
	}

	// 更新MAC地址信息
	public static int updataMacAddr(final String token, final long userId, final String mac) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Updates the MAC for a user. The mac string is sent as given, with no format check or
		// normalisation on this side.
		SoapObject object = new SoapObject(SERVICE_NS, "updataMacAddr");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("mac", mac);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "updataMacAddr", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The reply is parsed to int, and a non-numeric reply ends as 0 through the
					// catch.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 获取验证码（手机号）
	public static String getCode(final String telNum) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "getCode");
		// The phone number is sent under the element strTelNum, and no token is needed. The
		// returned text is whatever the service puts in its first property.
		object.addProperty("strTelNum",telNum);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getCode", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// If the first property is null, the caller receives the text null, not a Java
					// null. Only a timeout or an error produces the Java null at the end of the
					// method.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 验证手机号码
	public static int checkPhoneNumber(final String phoneNum) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Single-argument request under phoneNum. The reply must parse as an int, and 0 is both a
		// possible service answer and the fallback for timeout or a bad reply.
		SoapObject object = new SoapObject(SERVICE_NS, "checkPhoneNumber");
		object.addProperty("phoneNum",phoneNum);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "checkPhoneNumber", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// For example, a reply of 1 returns 1, and a reply of true throws
					// NumberFormatException and is turned into 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 验证用户名
	public static int checkUserName(final String userName) {
		 
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same shape as checkPhoneNumber, with the name sent under userName. As there, a returned
		// 0 may be a real answer or a failure.
		SoapObject object = new SoapObject(SERVICE_NS, "checkUserName");
		object.addProperty("userName",userName);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "checkUserName", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Integer.parseInt accepts a leading minus sign, so a reply of -1 comes back
					// as -1 rather than as the 0 fallback.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 登录账号（用户名，密码）
	public static long checkAccountPassword(final String account, final String password) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Login check that needs no token: account and password are sent exactly as given, and the
		// Long reply is parsed as in addFamilyUser.
		SoapObject object = new SoapObject(SERVICE_NS, "checkAccountPassword");
		object.addProperty("account", account);
		object.addProperty("password", password);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Long> task = new FutureTask<Long>(new Callable<Long>() {

			@Override
			public Long call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "checkAccountPassword", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Long.parseLong of, for example, 42 gives 42L. A reply with a decimal point
					// or letters throws, a null property throws NullPointerException, and both end
					// as 0L.
					return Long.parseLong(result.getProperty(0).toString());

				}
				return 0l;
			}
		});

		new Thread(task).start();

		try {
			// Five-second bound. Timeout, failed parse and null response all collapse into 0L
			// below.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0l;
	}

	// 重置设备
	public static int resetEquipment(final String token, final String mac, final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The device is addressed by mac, devId and name together. inToAdding, onAndOffValve,
		// checkStatus, getNewData, upDevice, getFirmwareVersion and clearSound take the same four
		// arguments.
		SoapObject object = new SoapObject(SERVICE_NS, "resetEquipment");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "resetEquipment", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property is parsed to int. Non-numeric text becomes 0 through the
					// ExecutionException caught below.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			// Waits 10 seconds, twice the usual bound, before giving up with 0.
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 进入配网状态
	public static int inToAdding(final String token, final String mac, final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same four device arguments as resetEquipment, sent to inToAdding, with the usual
		// 5-second wait.
		SoapObject object = new SoapObject(SERVICE_NS, "inToAdding");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "inToAdding", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed as an int. A fault, a null response and a timeout all leave the
					// caller with 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 获取曲线数据（时），参数（token,userId,devId(设备号)）
	public static String getChartMess(final String token, final long userId, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Three parameters: token, userId and devId. The chart data returns as one text value that
		// the caller must parse.
		SoapObject object = new SoapObject(SERVICE_NS, "getChartMess");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getChartMess", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property is returned as a string, or as the text null if that
					// property is null.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 从服务器上获取设备信息，参数（token,devId(设备号)）
	public static String getDevInfoFromServer(final String token, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation called is getAlarmInfor, not a name matching this method. The literal is
		// repeated in ht.call below and must change in both places together.
		SoapObject object = new SoapObject(SERVICE_NS, "getAlarmInfor");
		object.addProperty("token", token);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getAlarmInfor", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property of the getAlarmInfor reply is returned as text.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取中继器基本信息
	public static String getRepeaterInfo(final String token, final String macAddr){
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Keyed by macAddr, a different element name from the mac used by the device control
		// methods.
		SoapObject object = new SoapObject(SERVICE_NS, "getRepeaterInfo");
		object.addProperty("token", token);
		object.addProperty("macAddr", macAddr);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getRepeaterInfo", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Returns the repeater data as text, or null after a 5-second timeout or any
					// error.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}



	/**
	 * Fetches the getTherChart reply for one device as text, using only token and devId, with the
	 * same 5-second bound and null fallback as the other String queries.
	 */
	public static String getTherChart(final String token, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "getTherChart");
		object.addProperty("token", token);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getTherChart", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 删除设备,token,userId,mac,devId;
	public static int deleteDevice(final String token, final long userId,
								   final String mac, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// If this times out, the worker thread keeps going, so the delete may still be applied
		// while the caller receives 0.
		SoapObject object = new SoapObject(SERVICE_NS, "deleteDevice");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteDevice", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property is parsed to int, and a non-numeric reply ends as 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 删除设备,token,userId,mac,devId;
	public static int deleteDevice_New(final String token, final long userId,
									   final String mac, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same four parameters and order as deleteDevice, sent to deleteDevice_New. The reply
		// handling is identical, so only the operation name separates the two.
		SoapObject object = new SoapObject(SERVICE_NS, "deleteDevice_New");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteDevice_New", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// As in deleteDevice, a parse failure and a timeout both give 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	// 删除ClientId，token,userId,clientId
	public static int deleteClientId(final String token, final long userId, final String clientId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Removes a client id, the counterpart of the value registered by UpdataClientID. Here the
		// element is clientId with a capital I, unlike the clientid element in UpdataClientID.
		SoapObject object = new SoapObject(SERVICE_NS, "deleteClientId");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("clientId", clientId);
		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteClientId", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on a null response, a bad reply or a timeout.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	//设备共享到亲友,token,userId,亲友用户名
	public static String shareDevicesToFriends(final String token, final long userId, final String username) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Shares with a friend identified by username. The reply is returned as a string, not an
		// int, so its status is whatever text the service sends.
		SoapObject object = new SoapObject(SERVICE_NS, "shareDevicesToFriends");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("username", username);
		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "shareDevicesToFriends", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The reply text is returned unparsed. Failure to reach the service gives the
					// Java null at the end.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//按用户名删除共享，token,userId,用户名
	public static int deleteSharedByUseName(final String token, final long userId, final String username) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation name is deleteSharedByUseName, used exactly as spelled in both the element
		// and the action. The friend is identified by the username element.
		SoapObject object = new SoapObject(SERVICE_NS, "deleteSharedByUseName");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("username", username);
		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteSharedByUseName", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int. A 0 fallback follows any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	//获取共享列表，token,userId
	public static String getSharedList(final String token, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Asks for the sharing list with only token and userId. getSharedListNew adds a username
		// and calls a different operation.
		SoapObject object = new SoapObject(SERVICE_NS, "getSharedList");
		object.addProperty("token", token);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getSharedList", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// Only 2 seconds here, the shortest wait in the class, shared with getSharedListNew
			// and getShareAndSharedFriends. A list reply slower than that returns null even though
			// the worker thread may still receive it.
			return task.get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//按日查询,参数(token, userId, devId, beginTime, endTime)
	public static String getChartData(final String token, final long userId,
									  final String devId,
									  final String beginTime,
									  final String endTime) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// This overload calls getCurrentDayHistory, while the three-argument getChartData further
		// down calls getLineData instead, so the number of arguments decides which operation runs.
		SoapObject object = new SoapObject(SERVICE_NS, "getCurrentDayHistory");

		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);
		// beginTime and endTime are sent as strings, unchanged. No formatting or ordering check is
		// made, so an end before the begin goes to the service as it is.
		object.addProperty("beginTime", beginTime);
		object.addProperty("endTime", endTime);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getCurrentDayHistory", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The history comes back as a single text value, or as null after 5 seconds or
					// on error.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	//历史曲线图，参数(token, devId, name, beginTime, endTime)
	public static String getLineData(final String token, final String devId,
									 final String name,
									 final String beginTime,
									 final String endTime) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Operation getLineData with a time window. name is sent alongside devId, and both times
		// are caller-formatted strings.
		SoapObject object = new SoapObject(SERVICE_NS, "getLineData");

		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("name", name);
		object.addProperty("beginTime", beginTime);
		object.addProperty("endTime", endTime);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getLineData", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Returns the first property as text. The method does not split or convert the
					// series.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	//获取温度历史曲线数据
	public static String getTemperatureLineData(final String token, final String devId,
									 final String name,
									 final String beginTime,
									 final String endTime) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same five arguments and order as getLineData, sent to getTemperatureLineData.
		SoapObject object = new SoapObject(SERVICE_NS, "getTemperatureLineData");

		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("name", name);
		object.addProperty("beginTime", beginTime);
		object.addProperty("endTime", endTime);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getTemperatureLineData", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The temperature series is returned as text, and the Java null is returned
					// only on failure or timeout.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	//获取设备历史数据
	public static String getChartData(final String token,
									  final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same operation as getLineData, but the request carries no beginTime or endTime elements
		// at all, rather than empty ones.
		SoapObject object = new SoapObject(SERVICE_NS, "getLineData");

		object.addProperty("token", token);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getLineData", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The reply is handled exactly as in getLineData, as text of the first
					// property.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	// 控制阀门开关(token, mac, devId, name);
	public static int onAndOffValve(final String token, final String mac, final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Toggles a valve through onAndOffValve using the four device arguments. No on or off flag
		// is sent; the request identifies only the device.
		SoapObject object = new SoapObject(SERVICE_NS, "onAndOffValve");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "onAndOffValve", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			// 5-second bound. After a timeout the command can still reach the service, so a caller
			// that retries on 0 may send it twice.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	// 强制更新阀门设定状态(token, mac, devId, name);
	public static int checkStatus(final String token, final String mac, final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Operation checkStatus with the same four device arguments as onAndOffValve.
		SoapObject object = new SoapObject(SERVICE_NS, "checkStatus");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "checkStatus", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 for a null response, a bad reply or a timeout.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	// 检测更新
	public static String checkUpdate(final String token) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Calls getVersion with only the token. The version text is whatever the service puts
		// first in its reply.
		SoapObject object = new SoapObject(SERVICE_NS, "getVersion");
		object.addProperty("token", token);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getVersion", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// Waits 10 seconds rather than 5 before returning null.
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 强制更新设备状态(token, mac, devId, name);
	public static int getNewData(final String token, final String mac, final String devId, final String name) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Operation getNewData with the four device arguments. The reply is an int status, not the
		// data itself.
		SoapObject object = new SoapObject(SERVICE_NS, "getNewData");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getNewData", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and a non-numeric reply ends as 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 输入ID返回绑定的手机号码(token, userId);
	public static String getPhoneNumByUserId(final String token, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Looks up a phone number by user id. The number is returned as text and never parsed as a
		// number.
		SoapObject object = new SoapObject(SERVICE_NS, "getPhoneNumByUserId");
		object.addProperty("token", token);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getPhoneNumByUserId", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The text null is possible when the first property is null. The Java null
					// means failure.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	// 发送经纬度信息(token, userId,xLatitude,yLongitude,bssid,ssid);
	public static int sendPositionToServer(final String token, final long userId,final String xLatitude,final String yLongitude,
										final String bssid, final String ssid) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "sendLatLongToServer");
		// implicitTypes is set here and in only four other methods. In ksoap2 it stops xsi:type
		// attributes from being written for the parameters; every other method keeps the default.
		envelope.implicitTypes = true;// 设置满足.Net后台
		object.addProperty("token", token);
		// The element is userid, all lower case, here and in getNearbyPointsFromServer, unlike the
		// userId used by most operations.
		object.addProperty("userid", userId);
		// Coordinates are passed as strings, so their precision and format are whatever the caller
		// produced. bssid and ssid follow as plain strings.
		object.addProperty("xLatitude", xLatitude);
		object.addProperty("yLongitude", yLongitude);
		object.addProperty("bssid", bssid);
		object.addProperty("ssid", ssid);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				// The operation is sendLatLongToServer, not the method's own name. The same
				// literal appears in the SoapObject above.
				ht.call(SERVICE_ACTION + "sendLatLongToServer", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	// 获取周围位置信息(token, userId,bssid,ssid);
	public static String getNearbyPointsFromServer(final String token, final long userId,final String bssid, final String ssid) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same lower-case userid element as sendPositionToServer, but without implicitTypes, so
		// type attributes are written as usual.
		SoapObject object = new SoapObject(SERVICE_NS, "getNearbyPointsFromServer");
		object.addProperty("token", token);
		object.addProperty("userid", userId);
		object.addProperty("bssid", bssid);
		object.addProperty("ssid", ssid);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getNearbyPointsFromServer", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The nearby points come back as text of the first property, or null on
					// failure.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
//重置密码
	public static int resetPassword(final String phoneNumber, final String newPassword) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Needs no token: the phone number and the new password make up the whole request.
		SoapObject object = new SoapObject(SERVICE_NS, "resetPassword");
		object.addProperty("phoneNumber", phoneNumber);
		object.addProperty("newPassword", newPassword);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "resetPassword", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int. A 0 fallback covers a timeout, in which case the password may
					// still have been changed.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
//防盗模式设定
	public static int setDeviceModal(final String token,final long userId,
									 final String devId,final String startTime,
									 final String endTime,final int isSecondDay,
									 final String cycle,final String setType,
									 final int flag,final String remark,
									 final int isOnGuard) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Eleven parameters in a fixed order. isSecondDay, flag and isOnGuard go out as ints,
		// while the times, cycle, setType and remark go out as strings.
		SoapObject object = new SoapObject(SERVICE_NS, "setDeviceModal");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);
		object.addProperty("startTime", startTime);
		object.addProperty("endTime", endTime);
		object.addProperty("isSecondDay", isSecondDay);
		object.addProperty("cycle", cycle);
		object.addProperty("setType", setType);
		object.addProperty("flag", flag);
		object.addProperty("remark", remark);
		object.addProperty("isOnGuard", isOnGuard);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "setDeviceModal", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	//补防之单次补防
	public static int addOneBuFang(final String token,final String mac,final String devId,final int date,
								   final int startHour,final int startMin,final int endHour,final int endMin) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The date and the start and end times go out as separate ints. For example, 22:30 to
		// 06:15 becomes startHour 22, startMin 30, endHour 6, endMin 15, and no range check is
		// made here.
		SoapObject object = new SoapObject(SERVICE_NS, "addOneBuFang");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("date", date);
		object.addProperty("startHour", startHour);
		object.addProperty("startMin", startMin);
		object.addProperty("endHour", endHour);
		object.addProperty("endMin", endMin);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "addOneBuFang", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	//获取防盗状态（布防、补防、外出等）
	public static String getDeviceStatus(final String token, final long userId, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Queries status with token, userId and devId. The reply is text holding whatever records
		// the service returns.
		SoapObject object = new SoapObject(SERVICE_NS, "getDeviceStatus");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getDeviceStatus", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// Waits 10 seconds, one of three 10-second bounds in the class, before returning null.
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//通过id编辑防盗状态（查询返回的状态逻辑一致）
	public static int updateDeviceStatus(
			final String token,
			final Long id,
			final long userId,
			final String devId,
			final String startTime,
			final String endTime,
			final int isSecondDay,
			final String cycle,
			final String setType,
			final int flag,
			final String remark,
			final int isOnGuard) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "updateDeviceStatus");
		object.addProperty("token", token);
		// Id is a boxed Long and the only element that names the record. The fields after userId
		// mirror setDeviceModal in the same order.
		object.addProperty("Id", id);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);
		object.addProperty("startTime", startTime);
		object.addProperty("endTime", endTime);
		object.addProperty("isSecondDay", isSecondDay);
		object.addProperty("cycle", cycle);
		object.addProperty("setType", setType);
		object.addProperty("flag", flag);
		object.addProperty("remark", remark);
		object.addProperty("isOnGuard", isOnGuard);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "updateDeviceStatus", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	//编辑防盗状态（布防，补防，外出等）
	public static int updateIsOnGuard(final String token,final long userId,final String devId,
									  final String mac,final int status){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation called is setDeviceOnGuard. status is a single int carrying the new state,
		// sent after mac.
		SoapObject object = new SoapObject(SERVICE_NS, "setDeviceOnGuard");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);
		object.addProperty("mac", mac);
		object.addProperty("status", status);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "setDeviceOnGuard", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on a null response, a bad reply or a timeout.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Looks up a phone number by username through the getPhoneNumByUsername operation. It returns
	 * the first reply property as text, or null after a 5-second timeout or any error.
	 */
	public static String getPhoneNumByAccount(final String token, final String username) {


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "getPhoneNumByUsername");
		object.addProperty("token", token);
		object.addProperty("username", username);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getPhoneNumByUsername", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;


	}

	//更新设备昵称
	public static  int upDevice(final String token,final String mac,final String devId,final String name){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Renames a device through upDevice. The new name travels in the same name element that
		// other device calls send alongside mac and devId.
		SoapObject object = new SoapObject(SERVICE_NS, "upDevice");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "upDevice", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;
	}


	/**
	 * Asks getFirmwareVersion for a device named by mac, devId and name, and returns the first
	 * reply property as text, or null after 5 seconds or on error.
	 */
	public static  String getFirmwareVersion(final String token,final String mac,final String devId,final String name){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "getFirmwareVersion");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getFirmwareVersion", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

		//通过单条id删除防盗状态定时
	public static int deleteDeviceStatus(final String token,final long userId,final long id) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "deleteDeviceStatus");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		// The record key is sent as a long under Id with a capital I, matching updateDeviceStatus.
		// userId goes before it.
		object.addProperty("Id", id);


		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteDeviceStatus", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on failure. deleteAllDeviceStatus is the variant that
					// clears every record of a device.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}



	/**
	 * Calls getDeviceRuntime with token and devId and returns the first reply property as text, or
	 * null after a 5-second timeout or any error.
	 */
	public static String getRunTime(final String token,final String devId){
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "getDeviceRuntime");
		object.addProperty("token", token);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getDeviceRuntime", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取全部设备
	public static String getAllEquipment(final String token, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same UserId spelling as GetEquipmentInfo. The request sends only token and that id.
		SoapObject object = new SoapObject(SERVICE_NS, "getAllEquipment");
		object.addProperty("token", token);
		object.addProperty("UserId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getAllEquipment", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The whole device list arrives as one text value, or as null on failure.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//清除响铃
	public static int clearSound(final String token,final String mac, final String devId,final String name){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Operation clearSound with the four device arguments. No sound id or level is sent.
		SoapObject object = new SoapObject(SERVICE_NS, "clearSound");
		object.addProperty("token", token);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("name", name);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "clearSound", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}		return 0;


	}


	//编辑地址,token,userId,location,devId
	public static int updateDevLocation(final String token,final long userId, final String location,final String devId){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation called is editLocation. location is sent before devId, the reverse of the
		// devId-then-location order in addEquipment; the element names, not their order, are what
		// the XML labels.
		SoapObject object = new SoapObject(SERVICE_NS, "editLocation");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("location", location);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "editLocation", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and a non-numeric reply ends as 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;
	}

	// 获取用户信息，参数(String token, long userId)
	public static String getUserInfo(final String token,final long userId) {

			final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			// 适用于.net
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// Sends only token and userId. The profile comes back as the text of the first
			// property.
			SoapObject object = new SoapObject(SERVICE_NS, "getUserInfo");
			object.addProperty("token", token);
			object.addProperty("userId", userId);

			envelope.bodyOut = object;
			envelope.dotNet = true;

			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

				@Override
				public String call() throws Exception {

					Object ret = null;
					ht.call(SERVICE_ACTION + "getUserInfo", envelope);
					ret = envelope.getResponse();
					if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

					}
					return null;
				}
			});

			new Thread(task).start();

		try {
			// Same 5-second bound. The return is null if that bound is exceeded.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	//编辑个人信息（昵称、生日、性别）
	public static int modifyPersonalInfo(final String token,final long userId,final String birthday,
								  final String gender,final String username) {


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Birthday, gender and username are all strings, sent in that order after userId. No
		// format is imposed on them here.
		SoapObject object = new SoapObject(SERVICE_NS, "modifyPersonalInfo");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("birthday", birthday);
		object.addProperty("gender", gender);
		object.addProperty("username", username);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "modifyPersonalInfo", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;

	}

	//修改密码(string token, long userId, string oldpsd, string newpsd)

	public static int modifyPassWord(final String token,final long userId,final String oldpsd,final String newpsd){
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The old and new passwords go out as oldpsd and newpsd, both as plain strings inside the
		// request body.
		SoapObject object = new SoapObject(SERVICE_NS, "modifyPassWord");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("oldpsd", oldpsd);
		object.addProperty("newpsd", newpsd);


		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "modifyPassWord", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int. A 0 from a timeout does not show whether the change took
					// effect.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;
	}
	//上传头像(token, fileBytes, fileName)

	public static int uploadPortrait(final String token,final String fileBytes,final String fileName) {


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Calls UploadFile. fileBytes is a String, so any binary content must already be encoded
		// as text by the caller, and even a large file gets only 5 seconds.
		SoapObject object = new SoapObject(SERVICE_NS, "UploadFile");
		object.addProperty("token", token);
		object.addProperty("fileBytes", fileBytes);
		object.addProperty("fileName", fileName);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "UploadFile", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 after any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	return 0;
	}
	//获取验证码，输入token,userId
	public static String getVerifyCodeByUserId(final String token,final long userId){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Requests a verification code by user id instead of by phone number as getCode does.
		SoapObject object = new SoapObject(SERVICE_NS, "getVerifyCodeByUserId");
		object.addProperty("token", token);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getVerifyCodeByUserId", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The code is returned as text and never parsed as a number, so leading zeros
					// are kept.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	//修改手机号码，输入token,userId,新的手机号
	public static int modifyPhoneNum(final String token,final long userId,final String oldPhoneNum,final String telephone){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Calls updateTelephone. The request carries token, userId and the new number under the
		// element telephone.
		SoapObject object = new SoapObject(SERVICE_NS, "updateTelephone");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("telephone", telephone);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "updateTelephone", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on a null response, a bad reply or a timeout.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}



		return 0;
}


	//获取共享列表，token,userId,username
	public static String getSharedListNew(final String token, final long userId,final String username) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;

		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation is GetshareToFriendsPhoto, not a name matching this method. Beyond
		// getSharedList it adds username.
		SoapObject object = new SoapObject(SERVICE_NS, "GetshareToFriendsPhoto");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("username", username);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "GetshareToFriendsPhoto", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// 2-second bound, as in getSharedList. A slower reply leaves the caller with null.
			return task.get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	//获取共享与被共享的亲友，token,userId,username
	public static String getShareAndSharedFriends(final String token, final long userId,final String username) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;

		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same three arguments as getSharedListNew, sent to getShareAndSharedFriends.
		SoapObject object = new SoapObject(SERVICE_NS, "getShareAndSharedFriends");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("username", username);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getShareAndSharedFriends", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			// 2-second bound again. These list queries give up sooner than any other call in the
			// class.
			return task.get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}



	//添加意见反馈(token,userId,userName,telephoneNum,feedBack,subTime);

	public static int feedBack(final String token, final long userId, final String userName, final String telephoneNum,
							   final String feedBack,final String subTime) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// subTime is a caller-formatted string, so the method does not stamp the time itself. The
		// six properties go out in this order.
		SoapObject object = new SoapObject(SERVICE_NS, "feedBack");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("userName", userName);
		object.addProperty("telephoneNum", telephoneNum);
		object.addProperty("feedBack", feedBack);
		object.addProperty("subTime", subTime);


		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "feedBack", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;

	}
	//addSystemType(string token, long userId, string systemType)
	public static int addSystemType(final String token, final long userId, final String systemType) {


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Unlike UpdataClientID, which fixes systemType to android, this method lets the caller
		// choose the value.
		SoapObject object = new SoapObject(SERVICE_NS, "addSystemType");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("systemType", systemType);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "addSystemType", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	//更新软件版本号
	public static int updateSoftVersion(final String token, final long userId, final int Version) {


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Version goes out as an int under the element name Version, with a capital V.
		SoapObject object = new SoapObject(SERVICE_NS, "updateSoftVersion");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("Version", Version);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "updateSoftVersion", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on a null response, a bad reply or a timeout.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	//获取商城数据(token)

	public static String getEIMall(final String token){


		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Single-parameter request carrying only the token. The mall data returns as text.
		SoapObject object = new SoapObject(SERVICE_NS, "getEIMall");
		object.addProperty("token", token);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "getEIMall", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The first property is returned as text, and the Java null is returned only
					// on failure.
					return String.valueOf(result.getProperty(0));

				}
				return null;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//恢复出厂设置
	//输入：token,userId,MAC，devId
	//输出：0表示失败
	public static int restoreRepeater(final String token, final long userId, final String mac,final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// The operation called is resetCompanyData. The reply must parse as an int, and 0 is also
		// the fallback, which matches the note above that 0 means failure.
		SoapObject object = new SoapObject(SERVICE_NS, "resetCompanyData");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "resetCompanyData", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// A reply such as 1 gives 1. An empty or non-numeric reply throws inside the
					// task and ends as 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;
	}
	/**
	 * Sends verifyCommand with token, userId, mac, devId and an int flagType. It returns the
	 * parsed int reply, or 0 on any failure.
	 */
	public static int verifyCommand(final String token, final long userId, final String mac,final String devId, final int flagType) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		SoapObject object = new SoapObject(SERVICE_NS, "verifyCommand");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("mac", mac);
		object.addProperty("devId", devId);
		object.addProperty("flagType", flagType);

		envelope.bodyOut = object;
		envelope.dotNet = true;

		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {

				Object ret = null;
				ht.call(SERVICE_ACTION + "verifyCommand", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));

				}
				return 0;
			}
		});

		new Thread(task).start();

		try {
			// 15 seconds, the longest wait in the class. The caller thread stays blocked that long
			// when the service is slow.
			return task.get(15, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return 0;
	}

	/**
	 * Calls deleteAllDevice with only token and userId and returns the parsed int reply, or 0 on
	 * timeout, fault or a bad reply. As elsewhere, a timed-out request may still run on the
	 * service.
	 */
	public static int deleteAllDevice(final String token,final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject object = new SoapObject(SERVICE_NS, "deleteAllDevice");
		object.addProperty("token", token);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteAllDevice", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and a non-numeric reply ends as 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				return 0;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Calls OneKeyCalibration with token and userId and returns the parsed int reply, or 0 after 5
	 * seconds or on any error.
	 */
	public static int OneKeyCalibration(final String token,final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject object = new SoapObject(SERVICE_NS, "OneKeyCalibration");
		object.addProperty("token", token);
		object.addProperty("userId", userId);

		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "OneKeyCalibration", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Same parsing rule: a decimal int reply is returned, and anything else
					// becomes 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				return 0;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Calls deleteAllDeviceStatus for one device of a user and returns the parsed int reply, or 0
	 * on failure. deleteDeviceStatus removes a single record by Id instead.
	 */
	public static int deleteAllDeviceStatus(final String token,final long userId, final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject object = new SoapObject(SERVICE_NS, "deleteAllDeviceStatus");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("devId", devId);

		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "deleteAllDeviceStatus", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, with 0 on any failure.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				return 0;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//自动回复短信（token,userId,短信内容）
	public static int autoSMSReply(final String token,final long userId, final String message) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject object = new SoapObject(SERVICE_NS, "autoSMSReply");
		// implicitTypes is set, as in sendPositionToServer, so no type attributes are written for
		// token, userId and message.
		envelope.implicitTypes = true;// 设置满足.Net后台
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("message", message);


		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "autoSMSReply", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// Parsed to int, and any failure gives 0.
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				return 0;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//设置查找器关联手机 （Token,用户ID,查找器蓝牙地址）  返回 -1时表示失败
	public static int setAssociation(final String token,final long userId, final String coorDev) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The operation called is addAsctOfFinder. coorDev is sent as a string after userId, and
		// implicitTypes suppresses the type attributes.
		SoapObject object = new SoapObject(SERVICE_NS, "addAsctOfFinder");
		envelope.implicitTypes = true;// 设置满足.Net后台
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		object.addProperty("coorDev", coorDev);


		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "addAsctOfFinder", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				// The default here is -1, not 0, both in this null-response branch and in the
				// catch, so a 0 from the service stays distinguishable from failure.
				return -1;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 also covers timeout and parse errors, matching the null-response branch inside the
		// task.
		return -1;
	}

	//解除关联（Token,关联信息ID,用户ID） 返回 -1时表示失败
	public static int removeAssociation(final String token,final int id, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The operation called is dleAsctOfFinder, spelled exactly so in both the element and the
		// action.
		SoapObject object = new SoapObject(SERVICE_NS, "dleAsctOfFinder");
		envelope.implicitTypes = true;// 设置满足.Net后台
		object.addProperty("token", token);
		// id is an int here, while deleteDeviceStatus and updateDeviceStatus send their ids as
		// long values.
		object.addProperty("id", id);
		object.addProperty("userId", userId);


		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "dleAsctOfFinder", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				// -1 on a null response, consistent with setAssociation.
				return -1;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 after timeout or any exception.
		return -1;
	}

	//获取关联的手机（Token,用户ID） 失败时返回null
	public static String getAssociation(final String token, final long userId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The operation called is findAsctOfFinder. Unlike setAssociation and removeAssociation,
		// this method does not set implicitTypes.
		SoapObject object = new SoapObject(SERVICE_NS, "findAsctOfFinder");
		object.addProperty("token", token);
		object.addProperty("userId", userId);
		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "findAsctOfFinder", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The association list returns as text of the first property, or null on
					// failure.
					return String.valueOf(result.getProperty(0));
				}
				return null;
			}
		});
		new Thread(task).start();
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//更新服务器中的设备信息(token, imei, deviceId, devId)
	public static int updata_aep_deviceId(final String token, final String imei, final String deviceId,final String devId) {
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		// 适用于.net
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Operation updata_aep_deviceId. imei, deviceId and devId are three separate strings sent
		// in that order after the token.
		SoapObject object = new SoapObject(SERVICE_NS, "updata_aep_deviceId");
		envelope.implicitTypes = true;// 设置满足.Net后台
		object.addProperty("token", token);
		object.addProperty("imei", imei);
		object.addProperty("deviceId", deviceId);
		object.addProperty("devId", devId);
		envelope.bodyOut = object;
		envelope.dotNet = true;
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Object ret = null;
				ht.call(SERVICE_ACTION + "updata_aep_deviceId", envelope);
				ret = envelope.getResponse();
				if (ret != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					return Integer.parseInt(String.valueOf(result.getProperty(0)));
				}
				// Like the association calls, this method falls back to -1 rather than 0, both
				// here and in the catch.
				return -1;
			}
		});
		new Thread(task).start();
		try {
			// Five-second bound, with -1 returned below if it is exceeded.
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
