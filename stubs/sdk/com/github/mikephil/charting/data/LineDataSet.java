// Stand-in for MPAndroidChart 2.1's LineDataSet: keeps its entries, label and styling.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.components.YAxis;

public class LineDataSet {
	public final List<Entry> yVals;
	public final String label;
	public YAxis.AxisDependency axisDependency;
	public int color;
	public int circleColor;
	public float lineWidth;
	public float circleSize;
	public int fillAlpha;
	public int fillColor;
	public int highLightColor;
	public boolean drawCircleHole;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	/**
	 * This and setCircleSize keep the number as given, while MPAndroidChart converts both values
	 * from dp to pixels.
	 */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}
}
