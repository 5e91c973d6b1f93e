// Stand-in for MPAndroidChart 2.1's LineChart: keeps its data, settings and listener; draws only its background;
// like the library's chart it takes the touches it gets while touch is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private LineData mData;
	public OnChartValueSelectedListener selectionListener;
	public String description;
	public float descriptionTextSize;
	public String noDataTextDescription;
	public boolean touchEnabled;
	public float dragDecelerationFrictionCoef;
	public boolean dragEnabled;
	public boolean scaleEnabled;
	public boolean drawGridBackground;
	public boolean highlightPerDragEnabled;
	public boolean pinchZoom;
	public int animateXMillis;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionTextSize(float size) {
		descriptionTextSize = size;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		dragDecelerationFrictionCoef = coef;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled) {
		highlightPerDragEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void animateX(int durationMillis) {
		animateXMillis = durationMillis;
	}

	public void setData(LineData data) {
		mData = data;
	}

	public LineData getData() {
		return mData;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEnabled;
	}
}
