/*
 * Shows one page at a time of a list of timed readings as a line chart, with horizontal swipes
 * moving between pages. newInstance stores the context, data category and name in static fields,
 * onCreateView inflates the layout and calls initChart to style the chart, and callers then pass
 * the full list to setData. setData cuts out the current page through PageUtil and caps the y-axis
 * with getMaxValue. Tapping a point runs onValueSelected, which shows its value and time and
 * recolors the background by threshold band. Because this state is static, every instance shares
 * the values from the last newInstance call.
 */
package com.veldelia.android.device_chart.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.util.PageUtil;
import com.veldelia.android.device_chart.util.ValveUtil;
import com.veldelia.android.device_chart.view.MyRelativeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：绘制以时间为横轴的折线图
 */
public class FragmentLineChart extends Fragment implements OnChartValueSelectedListener{

    /**
     * The full list, kept so that page changes and point selection can reuse it. Each map needs an
     * Integer under "value" and a String under "time".
     */
    private static List<Map<String, Object>> chartListMaps;
    private LineDataSet set1;
    private LineChart mChart;
    private View view;
    private MyRelativeLayout myRelativelayout;
    private int currentPage;//当前页码，从0开始
    private PageUtil pageUtil;

    private static Context mContext;
    private static String name;
    private static int mDataCategory;

    /**
     * Must be called before the view is created, because initChart loads its font through
     * mContext. The application context is kept rather than the one passed in.
     */
    public static FragmentLineChart newInstance(Context context, int dataCategory, String name) {
        FragmentLineChart fragmentLineChart = new FragmentLineChart();
        mContext = context.getApplicationContext();
        mDataCategory = dataCategory;
        FragmentLineChart.name = name;
        return fragmentLineChart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dev_output_fragment_line_chart, container, false);
        myRelativelayout = (MyRelativeLayout) view.findViewById(R.id.my_rl_fragment_line);
        // A left swipe shows the next page and a right swipe the previous one. Each re-runs
        // setData in mode 1 on the stored list.
        myRelativelayout.setOnHorizontalScrollListener(new MyRelativeLayout.onHorizontalScrollListener() {
            @Override
            public void onViewHorizontalLeftScroll() {//向左滚动，展示后一页
                // Paging stays between 0 and page count minus one. A swipe before setData has
                // created pageUtil is ignored. Each move rebuilds the page with the 2500 ms
                // animation.
                if (pageUtil == null || currentPage == pageUtil.getPageCount()-1) {
                    return;
                }
                currentPage++;
                setData(1, chartListMaps, currentPage);
            }

            @Override
            public void onViewHorizontalRightScroll() {//向右滚动，展示前一页
                // Page 0 is the lower bound. Before any data arrives currentPage is still 0, so
                // early right swipes also stop here.
                if(currentPage == 0) {
                    return;
                }
                currentPage--;
                setData(1, chartListMaps, currentPage);
            }
        });
        initChart();
        return view;
    }

    /**
     * Depends on view from onCreateView. It only styles the chart and sets no data, so the no-data
     * text shows until setData runs.
     */
    public void initChart() {
        mChart = (LineChart) view.findViewById(R.id.frag_line_chart_history_data);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDescription("检测值           时间");
        mChart.setDescriptionTextSize(16f);
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);
        // set an alternative background color
        mChart.setBackgroundColor(Color.LTGRAY);

        // get the legend
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        // One typeface from the app's assets is shared by the legend, the x-axis and the left
        // axis.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        l.setTypeface(tf);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is used, and the dataset is bound to it in setData.
        rightAxis.setEnabled(false);

    }

    /**
     * 加载所有页面数据，并将所有数据根据页面大小划页，展示curPage页。
     */
    public void setData(int mode, List<Map<String, Object>> list, int curPage) {
        // A null or empty list returns early, leaving the previous list, page and pageUtil in
        // place.
        if(list == null ||list.size() == 0) {
            return;
        }
        chartListMaps = list;
        currentPage = curPage;

        // Mode 1 animates the x direction over 2500 ms; any other mode draws without animation.
        if(mode == 1) {//animateX
            mChart.animateX(2500);
        } else {
            mChart.animateX(0);
        }

        // Rebuilt on every call from the list size, so the swipe bounds and onValueSelected follow
        // the latest list and page.
        pageUtil = new PageUtil(list.size());
        pageUtil.setCurPage(currentPage);
        //当前页面中第一个数据在chartListMaps中的下标
        int firstIndex = pageUtil.getFirstIndexInPage();
        ArrayList<String> xVals = new ArrayList<String>();
        int count;
        // Example: if getPageSize returns 20 and getLastPageSize returns 5, a middle page reads
        // firstIndex to firstIndex+19, while the last page reads only 5 items.
        if(currentPage == pageUtil.getPageCount()-1) {//如果是最后一页，数据量=最后一页大小lastPageSize
            count = pageUtil.getLastPageSize();
        } else {//数据量=每页大小 pageSize
            count = pageUtil.getPageSize();
        }
        // The x labels are positions 1 to count within the page, not times. Times appear only in
        // the description when a point is selected.
        for(int i=0; i < count; i++) {
            xVals.add((1 + i) + "");
        }
        int minValue = 10000;
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for(int i=0; i < count; i++) {
            Object value = chartListMaps.get(firstIndex + i).get("value");
            // Throws ClassCastException if "value" is not an Integer. The x index i is the offset
            // within the page, which onValueSelected adds back to the page's first index.
            int point = (Integer) value;
            yVals.add(new Entry(point, i));
            if(minValue > point) {//取最小值
                minValue = point;
            }
        }
        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "第"+(currentPage+1)+"页，共"+pageUtil.getPageCount()+"页");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(Color.WHITE);
        // A text size of 0 hides the value labels on the points.
        data.setValueTextSize(0f);//不显示数值文字
        //竖轴从0开始
        mChart.getAxisLeft().setStartAtZero(true);
        // Fixes the y range from 0 to the category's ceiling, so switching pages does not rescale
        // the axis.
        mChart.getAxisLeft().setAxisMaxValue(getMaxValue());

        // set data
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * For category 10, the ceiling is chosen by the first substring match in name, in the order
     * listed. A category-10 name matching none of the four, and any category other than 0, 1 or
     * 10, falls through to max_detection.
     */
    public int getMaxValue() {
        //按数据类别和气体名称确定竖轴最大值
        if(mDataCategory == 10) {
            if(name.contains("一氧化碳")){
                return ValveUtil.max_CO;
            } else if(name.contains("甲烷")) {
                return ValveUtil.max_CH4;
            } else if(name.contains("丙烷")) {
                return ValveUtil.max_C3H8;
            } else if(name.contains("氢气")) {
                return ValveUtil.max_H2;
            }
        }

        else if(mDataCategory == 0) {
            return ValveUtil.max_tempurature;
        } else if(mDataCategory == 1) {
            return ValveUtil.max_humidity;
        }
        return ValveUtil.max_detection;
    }

    @Override
    public void onNothingSelected() {
        // Restores the default description. The background keeps the color set by the last
        // selection.
        mChart.setDescription("检测值           时间");
    }

    /**
     * Static, so the change affects all instances on their next getMaxValue or onValueSelected
     * call.
     */
    public static void setmDataCategory(int mDataCategory) {
        FragmentLineChart.mDataCategory = mDataCategory;
    }

    /**
     * 设置选中的数据点描述
     * @param e   点
     * @param dataSetIndex  固定为0，set1 dataset
     * @param h  高亮
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Maps the tapped entry back to the full list. Example: first index 40 and x index 3 give
        // element 43.
        String time = (String) chartListMaps.get(pageUtil.getFirstIndexInPage() + e.getXIndex()).get("time");
        float value = e.getVal();

        // A category-10 name matching none of the four leaves the description and background
        // unchanged.
        if(mDataCategory == 10) {
            if(name.contains("一氧化碳")) {
                mChart.setDescription((int) value+"  "+time);
                managerBgOutlook((int) value, ValveUtil.max_CO, ValveUtil.warn_CO, ValveUtil.alert_CO);
            } else if(name.contains("甲烷")) {
                mChart.setDescription(value +"%  "+time);
                // Methane is shown as a percentage and scaled by 10 before the band check, so 2.5
                // is compared as 25.
                managerBgOutlook((int) (value * 10), ValveUtil.max_CH4, ValveUtil.warn_CH4, ValveUtil.alert_CH4);
            } else if(name.contains("丙烷")) {
                mChart.setDescription((int) value +"  "+time);
                managerBgOutlook((int) value, ValveUtil.max_C3H8, ValveUtil.warn_C3H8, ValveUtil.alert_C3H8);
            } else if(name.contains("氢气")) {
                mChart.setDescription((int) value+"  "+time);
                managerBgOutlook((int) value, ValveUtil.max_H2, ValveUtil.warn_H2, ValveUtil.alert_H2);
            }
        }
        else if(mDataCategory == 0) {
            mChart.setDescription((int) value+"℃      "+time);
            managerBgOutlook((int) value, ValveUtil.max_tempurature, ValveUtil.warn_tempurature, ValveUtil.alert_tempurature);
        } else if(mDataCategory == 1) {
            mChart.setDescription((int) value+"%  "+time);
            managerBgOutlook((int) value, ValveUtil.max_humidity, ValveUtil.warn_humidity, ValveUtil.alert_humidity);
        } else {
            mChart.setDescription((int) value+"  "+time);
            managerBgOutlook((int) value, ValveUtil.max_detection, ValveUtil.warn_detection, ValveUtil.alert_detection);
        }

    }

    /**
     * 根据值更换整个背景颜色
     * @param value  当前值
     * @param maxValue 最大值
     * @param firstThreshold 第一阈值
     * @param secondThreshold 第二阈值
     */
    public void managerBgOutlook(int value, int maxValue, int firstThreshold, int secondThreshold) {
        // Three bands. Example with thresholds 50 and 100: 49 gives light gray, 50 through 99 give
        // orange, and 100 or more gives red.
        if(value < firstThreshold) {
            mChart.setBackgroundColor(Color.rgb(204, 204, 204));
        } else if(firstThreshold <= value && value < secondThreshold) {
            mChart.setBackgroundColor(Color.rgb(227, 168, 105));
        } else {
            mChart.setBackgroundColor(Color.rgb(250, 128, 114));
        }
    }

}
