// Stand-in for MPAndroidChart 2.1's ComponentBase: keeps font, text size and text colour.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
	public Typeface typeface;
	public float textSize;
	public int textColor;

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
