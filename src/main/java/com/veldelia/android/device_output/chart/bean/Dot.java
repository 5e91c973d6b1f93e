/*
 * Animated chart point: each update moves x and y at most 20 units toward the target, and isAtRest
 * reports when both have arrived.
 */
package com.veldelia.android.device_output.chart.bean;

/**
 * 折线上的一个点：从 (x, y) 逐帧移向 (targetX, targetY)
 */
public class Dot {
    private static final int STEP = 20;

    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int data;
    public String time;
    public String completeTime;

    public Dot(int x, int y, int targetX, int targetY, int data, int index) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.data = data;
    }

    public void update() {
        x = approach(x, targetX);
        y = approach(y, targetY);
    }

    public boolean isAtRest() {
        return x == targetX && y == targetY;
    }

    private static int approach(int from, int to) {
        // Snaps to the target when closer than one step, e.g. going from 0 to 45 the value becomes
        // 20, then 40, then 45.
        return Math.abs(to - from) < STEP ? to : from + (to > from ? STEP : -STEP);
    }
}
