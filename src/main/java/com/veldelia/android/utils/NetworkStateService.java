/*
 * While the service runs, it listens for connectivity changes and rebroadcasts the app's
 * network-lost action whenever no active network is connected; the receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.veldelia.android.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * 监听网络状态，网络断开时发送 MyApplication.ACTION_NET 广播
 */
public class NetworkStateService extends Service {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A null active network and one that exists but is not connected both count as lost; a
			// switch to another connected network sends nothing.
			if (info == null || !info.isConnected()) {
				sendBroadcast(new Intent(MyApplication.ACTION_NET));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; otherwise the receiver would
		// outlive the destroyed service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}
}
