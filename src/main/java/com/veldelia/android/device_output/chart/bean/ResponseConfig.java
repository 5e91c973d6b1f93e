/*
 * Holds a description and a TimeEntity list that starts empty; the nested DataEntity pairs a time
 * string with an integer value.
 */
package com.veldelia.android.device_output.chart.bean;

import java.util.ArrayList;

public class ResponseConfig {
    public String description;
    public ArrayList<TimeEntity> data;

    public ResponseConfig() {
        data = new ArrayList<>();
    }

    public static class DataEntity {
        public String time;
        public int value;
    }
}
