/*
 * Plain reading with its local date-time fields, converted to epoch milliseconds or formatted as
 * strings.
 */
package com.veldelia.android.device_output.chart.bean;

import java.util.Calendar;
import java.util.Locale;

/**
 * 一个读数及其时间（本地时间，month 从 1 开始）
 */
public class TimeEntity {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minutes;
    public int value;

    public long getTimeInMillion() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds; month - 1 converts the 1-based month to
        // Calendar's 0-based month field.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minutes);
        return calendar.getTimeInMillis();
    }

    public String getShowTime() {
        // e.g. hour 9 and minute 5 give "09:05"; the complete form puts the zero-padded
        // year-month-day in front.
        return String.format(Locale.US, "%02d:%02d", hour, minutes);
    }

    public String getCompleteTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minutes);
    }
}
