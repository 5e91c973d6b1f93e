/*
 * Immutable coordinate pair set once in the constructor, with getters only.
 */
package com.veldelia.android.locate_intent.bean;

/**
 * 附近设备的坐标：x为纬度，y为经度
 */
public class PointBean {
	private double x;
	private double y;

	public PointBean(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
