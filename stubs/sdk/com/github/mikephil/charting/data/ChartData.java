// Stand-in for MPAndroidChart 2.1's ChartData: keeps x labels, data sets and value text style.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T> {
	public final List<String> xVals;
	public final List<T> dataSets;
	public int valueTextColor;
	public float valueTextSize;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}
}
