// Stand-in for MPAndroidChart 2.1's Legend: keeps form and position.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
	public LegendForm form;
	public LegendPosition position;

	public enum LegendForm {
		LINE
	}

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}
}
