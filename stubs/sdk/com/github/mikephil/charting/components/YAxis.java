// Stand-in for MPAndroidChart 2.1's YAxis: keeps its settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public boolean enabled = true;
	public int labelCount;
	public boolean forceLabels;
	public boolean startAtZero;
	public float axisMaxValue;

	public enum AxisDependency {
		LEFT, RIGHT
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}
}
