/*
 * Renders one line-chart row of a chart list. The constructor loads the OpenSans typeface from
 * assets once. getView inflates or reuses the row view, restyles the axes, binds the ChartData
 * held by ChartItem as LineData and replays a 750 ms x-axis animation.
 */
package com.veldelia.android.device_chart.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.veldelia.android.activity.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

/**
 * 
 * @ClassName LineChartItem
 * @Description ListView LineChart item
 */
public class LineChartItem extends ChartItem {

	private Typeface mTf;

	public LineChartItem(ChartData<?> cd, Context c) {
		super(cd);

		mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
		
	}

	@Override
	public int getItemType() {
		
		return 1;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(c).inflate(
					R.layout.dev_output_list_item_linechart, null);
			holder.chart = (LineChart) convertView.findViewById(R.id.listchart_item_linechart);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		// apply styling
		holder.chart.setDescription("");
		holder.chart.setDrawGridBackground(false);

		XAxis xAxis = holder.chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		
		YAxis leftAxis = holder.chart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		// Five labels are requested but not forced, so the chart may settle on a nearby count that
		// gives cleaner steps.
		leftAxis.setLabelCount(5, false);

		YAxis rightAxis = holder.chart.getAxisRight();
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(5, false);
		rightAxis.setDrawGridLines(false);

		// set data
		holder.chart.setData((LineData) mChartData);

		holder.chart.animateX(750);

		return convertView;
	}

	private static class ViewHolder {
		LineChart chart;
	}
}
