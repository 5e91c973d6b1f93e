// Stand-in for MPAndroidChart 2.1's AxisBase: keeps the grid-line switch.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
	public boolean drawGridLines;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}
}
