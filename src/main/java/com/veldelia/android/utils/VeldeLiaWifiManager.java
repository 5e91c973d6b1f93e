/*
 * Wraps the WiFi and connectivity system services to report on the current WiFi link: its IPv4
 * address as an int, its BSSID, its SSID without surrounding quotes, and whether WiFi is
 * connected. getCurrentSSID combines the raw SSID with that connection check.
 */
package com.veldelia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 当前WiFi连接的信息
 */
public class VeldeLiaWifiManager {
	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnectivityManager;

	public VeldeLiaWifiManager(Context context) {
		// WifiManager comes from the application context, so it does not hold on to an activity
		// passed in as context.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public int getCurrentIpAddressConnectedInt() {
		return mWifiManager.getConnectionInfo().getIpAddress();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public String getBaseSSID() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}

	/** 不在WiFi上时返回null */
	public String getCurrentSSID() {
		String ssid = removeSSIDQuotes(mWifiManager.getConnectionInfo().getSSID());
		// Example: the raw SSID "Home" in quotes becomes Home; a disconnected WiFi or the
		// platform's unknown-SSID marker gives null.
		return isWifiConnected() && !WifiManager.UNKNOWN_SSID.equals(ssid) ? ssid : null;
	}

	public static String removeSSIDQuotes(String ssid) {
		// Requires at least two characters, so a lone quote is returned unchanged.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
