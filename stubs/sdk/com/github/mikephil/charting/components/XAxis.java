// Stand-in for MPAndroidChart 2.1's XAxis: keeps its settings.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public XAxisPosition position;
	public boolean drawAxisLine;
	public int spaceBetweenLabels;

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setSpaceBetweenLabels(int characters) {
		spaceBetweenLabels = characters;
	}
}
