package com.veldelia.android.search_device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 查找设备热点、连接WiFi的服务
 */
public class WifiService extends Service {
	public static final List<Object> devListeners = new CopyOnWriteArrayList<Object>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
