/*
 * Formats epoch milliseconds as year-month-day hours:minutes in the default time zone.
 */
package com.veldelia.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {
	public static String getChatTime(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
	}
}
