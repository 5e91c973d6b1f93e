/*
 * Sets up shared objects when the app process starts: onCreate stores the application in a static
 * field and builds the alarm message database, the preference reader and the image loader, which
 * the getters then hand out.
 */
package com.veldelia.android.utils;

import android.app.Application;
import android.app.NotificationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldelia.android.database.dao.AlarmMessageDB;

public class MyApplication extends Application {
	/** 网络断开的广播 */
	public static final String ACTION_NET = "com.veldelia.android.action.NET_LOST";

	/**
	 * Null until onCreate has run, so getInstance must not be called earlier.
	 */
	private static MyApplication instance;
	private AlarmMessageDB alarmMessageDB;
	private SpUtil spUtil;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		alarmMessageDB = new AlarmMessageDB(this);
		spUtil = new SpUtil();
		// The shared ImageLoader must be initialised once before any screen loads an image through
		// it, and doing it here covers all of them.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public AlarmMessageDB getAlarmMessageDB() {
		return alarmMessageDB;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public SpUtil getSpUtil() {
		return spUtil;
	}

	/** 读取用户保存的信息 */
	public class SpUtil {
		public String getNick() {
			// Falls back to 安防助手 when no "username" was ever saved in the private "config"
			// preferences.
			return getSharedPreferences("config", MODE_PRIVATE).getString("username", "安防助手");
		}
	}
}
