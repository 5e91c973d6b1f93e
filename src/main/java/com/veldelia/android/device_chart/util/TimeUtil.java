/*
 * Holds a chosen day and a start and end time in shared static fields, set by callers before use,
 * and builds zero-padded "yyyy-MM-dd HH:mm" strings from them. isInScope checks that the start and
 * end times form an allowed window. The remaining methods format the current clock time or the
 * time one hour earlier.
 */
package com.veldelia.android.device_chart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static int year;
    public static int month;
    public static int day;
    public static int startHour;
    public static int startMinute;
    public static int endHour;
    public static int endMinute;

    public static String getStartTimeStr() {
        return year + "-" + standardizingStr(month + 1) + "-" + standardizingStr(day) + " " + standardizingStr(startHour)
                + ":" + standardizingStr(startMinute);
    }

    public static String getEndTimeStr() {
        return year + "-" + standardizingStr(month + 1) + "-" + standardizingStr(day) + " " + standardizingStr(endHour)
                + ":" + standardizingStr(endMinute);
    }

    public static String getStandardDayStr() {
        // month counts from 0 as DatePicker gives it, so this and the start and end strings add 1.
        return year + "-" + standardizingStr(month + 1) + "-" + standardizingStr(day);
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 12 stays "12".
     */
    static public String standardizingStr(int t) {
        String timeStr = t + "";
        if (t < 10) {
            timeStr = "0" + t;
        }
        return timeStr;
    }

    static public boolean isInScope() {
        // True only when the end falls one to two hours after the start, both inclusive:
        // 10:30–12:30 passes, 10:30–12:45 fails the two-hour check, 10:30–11:15 fails the one-hour
        // check, and any pair within the same hour fails.
        if (endHour - startHour < 0)
            return false;
        if (endHour - startHour > 2)
            return false;
        if (endHour - startHour == 2 && endMinute > startMinute)
            return false;
        if (endHour - startHour == 0)
            return false;
        if (endHour - startHour == 1 && endMinute - startMinute < 0)
            return false;
        return true;
    }

    /**
     * 时间=年-月-日 时：分
     *
     * @return String
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * 日期=年-月-日
     *
     * @return String
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 根据当前时间，获得默认初始化起始时间
     *
     * @return String
     */
    public static String getInitStartTime() {
        String dateStr = getCurrentTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            // Formatting and then parsing back drops the seconds, so the result is whole minutes.
            d = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar carries across the date, so 00:30 becomes 23:30 of the previous day.
        c.add(Calendar.MINUTE, -1 * 60);
        String one_hour_ago = sdf.format(c.getTime());
        System.out.println(dateStr + "--" + one_hour_ago);
        return one_hour_ago;
    }


}
