package com.veldelia.android.device_chart.util;

/**
 * 传递给加载阀门分析图形视图的阀门业务参数工具类
 */

public class ValveUtil {

    /**
     * 阀门分析时的告警阈值
     */
    /*
     * 告警阈值分为 正常/警告/危险 三个等级
     */
    public static final int alert_CH4 = 60;         //甲烷
    public static final int alert_H2 = 130;         //氢气
    public static final int alert_C3H8 = 154;       //丙烷
    public static final int alert_smoke = 180;      //烟感
    public static final int alert_humidity = 200;   //湿度
    public static final int alert_CO = 250;         //一氧化碳
    public static final int alert_tempurature = 100;//环境温度
    public static final int alert_detection = 180;  //探感

    /**
     * Each warn value is at most the matching alert value. Most are 80% of it, such as smoke 180 ×
     * 0.8 = 144 and hydrogen 130 × 0.8 = 104. Methane uses 60 × 0.9 = 54.
     */
    public static final int warn_CH4 = 54;          //甲烷
    public static final int warn_H2 = 104;          //氢气
    public static final int warn_C3H8 = 123;        //丙烷
    public static final int warn_smoke = 144;       //烟感
    public static final int warn_humidity = 200;    //湿度
    public static final int warn_CO = 200;          //一氧化碳
    public static final int warn_tempurature = 100; //环境温度
    public static final int warn_detection = 144;   //探感

    /*
     * 阀门分析时的最大值
     */
    public static final int max_CH4 = 100;          //甲烷
    /**
     * Maximum values, listed in the same order as the thresholds above.
     */
    public static final int max_H2 = 200;           //氢气
    public static final int max_C3H8 = 200;         //丙烷
    public static final int max_smoke = 200;        //烟感
    public static final int max_humidity = 100;     //湿度
    public static final int max_CO = 300;           //一氧化碳
    public static final int max_tempurature = 50;   //环境温度
    public static final int max_detection = 200;    //探感


}
