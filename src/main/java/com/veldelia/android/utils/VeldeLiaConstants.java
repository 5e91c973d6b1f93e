/*
 * Static lookups shared across the app for device discovery: two thread-safe maps keyed by device
 * MAC, plus fixed lists of device type codes split into two tiers and a helper that copies an
 * array into a list.
 */
package com.veldelia.android.utils;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VeldeLiaConstants {
	/** 找到的设备：设备MAC -> 设备JSON */
	public static final Map<String, String> findedDevicesList = new ConcurrentHashMap<String, String>();
	/** 找到的设备：设备MAC -> 等待回复的连接 */
	public static final Map<String, Socket> findedDevicesSocketList = new ConcurrentHashMap<String, Socket>();

	/** 一级设备（中继器、网关）的类型 */
	public static List<String> getFirstClassDevices() {
		// Each call returns a new fixed-size list; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList("02", "10");
	}

	/** 二级设备（挂在中继器、网关下的设备）的类型 */
	public static List<String> getSecondClassDevices() {
		return Arrays.asList("01", "08", "13", "14", "15", "17", "18", "19", "20", "23", "30");
	}

	public static ArrayList<String> stringArr2List(String[] arr) {
		ArrayList<String> list = new ArrayList<String>();
		// A null array yields an empty, modifiable list rather than null.
		if (arr != null) {
			list.addAll(Arrays.asList(arr));
		}
		return list;
	}
}
