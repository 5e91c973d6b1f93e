/*
 * Each start runs on its own thread, dispatches on the status extra and stops itself by start id
 * when done. Searching and connecting both poll once a second for up to 20 tries, so each can take
 * about 20 seconds before broadcasting its outcome.
 */
package com.veldelia.android.search_device;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import com.veldelia.android.utils.VeldeLiaWifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 查找设备热点、连接WiFi的服务。
 * status 0：在扫描结果中查找设备热点（config中的devap/ap_psd），找到发送com.androidwifi.conncetwifi，
 * 找不到发送com.veldelia.nodevice.action；status 2：连接ssid/pass，结果发送com.androidwifi.result
 */
public class WifiService extends Service {
	public static final List<Object> devListeners = new CopyOnWriteArrayList<Object>();
	private static final int TRIES = 20;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle bundle = intent.getExtras();
		new Thread() {
			@Override
			public void run() {
				WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				// Any status other than 0 is treated as a connect request.
				if (bundle.getInt("status") == 0) {
					findDeviceAP(wifi);
				} else {
					connect(wifi, bundle.getString("ssid"), bundle.getString("pass"), bundle.getString("currentType"));
				}
				// stopSelf with this start id stops the service only if no newer start arrived in
				// the meantime.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void findDeviceAP(WifiManager wifi) {
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		String devap = config.getString("devap", "");
		// Only one scan is requested; the loop rereads the latest results each second rather than
		// rescanning.
		wifi.startScan();
		for (int i = 0; i < TRIES; i++) {
			for (ScanResult result : wifi.getScanResults()) {
				if (result.SSID.equals(devap)) {
					// The first result whose SSID equals the stored devap ends the search,
					// carrying the AP name and the stored password.
					sendBroadcast(new Intent("com.androidwifi.conncetwifi").putExtra("find", 1).putExtra("devap", devap)
							.putExtra("ap_psd", config.getString("ap_psd", "")));
					return;
				}
			}
			pause();
		}
		sendBroadcast(new Intent("com.veldelia.nodevice.action"));
	}

	private void connect(WifiManager wifi, String ssid, String pass, String currentType) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and passphrase wrapped in double quotes; a null or
		// empty password configures an open network.
		config.SSID = "\"" + ssid + "\"";
		if (pass == null || pass.isEmpty()) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pass + "\"";
		}
		// Passing true disables the other configured networks so the device tries this one.
		wifi.enableNetwork(wifi.addNetwork(config), true);
		int result = -1;
		for (int i = 0; i < TRIES && result < 0; i++) {
			// getSSID returns a quoted name, so quotes are removed before comparing; result stays
			// -1 if nothing matches in 20 tries, and becomes 1 on a match, ending the loop without
			// another pause.
			if (ssid.equals(VeldeLiaWifiManager.removeSSIDQuotes(wifi.getConnectionInfo().getSSID()))) {
				result = 1;
			} else {
				pause();
			}
		}
		sendBroadcast(new Intent("com.androidwifi.result").putExtra("result", result).putExtra("ssid", ssid)
				.putExtra("currentType", currentType));
	}

	private static void pause() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
