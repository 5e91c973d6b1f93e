/*
 * Shows one reading as either a thermometer glass or a circular progress gauge, chosen by the page
 * number passed to newInstance. For pages 0 to 2, newInstance records the fragment in static
 * ViewHolder slots so setData can be called on it from outside. setData stores the latest values
 * and redraws, while onCreateView binds the views and draws whatever values are held, so setData
 * needs onCreateView to have run first. Drawing picks green, orange or red from warn and danger
 * thresholds, then sets the value at once or counts up to it on a worker thread.
 */
package com.veldelia.android.device_chart.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.util.CircleProgressBar;
import com.veldelia.android.device_chart.util.ValveUtil;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.device_chart.util.WeatherGlassUtil;

import java.util.List;
import java.util.Map;

/**
 * Circle Fragment
 * @ClassName FragmentCircle
 * @Description setData、setCircleType为对外接口
 */
public class FragmentCircle extends Fragment{
	private int mNum;
	private String mName;
	//Fragment根view
	private View v = null;
	
	private WeatherGlassUtil weatherGlass;
	private CircleProgressBar progressBar;
	
	private LinearLayout weatherLL;
	private LinearLayout circleLL;
	
	/**
	 * Static, so every instance shares the application context from the most recent newInstance
	 * call.
	 */
	private static Context mContext;
	
	//交互数据
	private int temperaValue = -6;
	private int humidityValue = 0;
	private double detectionValue = 0;
	//动画方式-0非动画-1动画
	private int loadWay = 0;
	
    /**
     * Create a new instance of FragmentCircle, providing "num"
     * as an argument.
     */
    public static FragmentCircle newInstance(int num,Context context,String name) {
        System.out.println("-----Fragment newInstance------"+num);
    	FragmentCircle f = new FragmentCircle();
    	mContext = context.getApplicationContext();
    	// Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("name", name);
        f.setArguments(args);
        // Only pages 0, 1 and 2 get a static slot, and a later fragment for the same number
        // replaces the earlier one; pages such as 10 or 15 are not recorded.
        if(num == 0){
        	ViewHolder.fragCircle_0 = f;
        }else if(num == 1){
        	ViewHolder.fragCircle_1 = f;
        }else if(num == 2){
        	ViewHolder.fragCircle_2 = f;
        }
        return f;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page falls back to 1 (humidity) and an empty name.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        mName = getArguments() != null ? getArguments().getString("name") : "";
        System.out.println("-----Fragment onCreate------" + mNum);
    }
	
	/**
	 * 数据处理-画图使用数据
	 * @param list 有效内容数据
	 * @param loadWay 动画方式-0非动画-1动画
	 */
	public void setData(List<Map<String, Object>> list,int loadWay){
		//处理数据-赋值
		if(list == null) return;
		System.out.println("-----------setData----------------");
		// Kept in a field because the outlook methods read it later to choose between a direct
		// draw and a counting thread.
		this.loadWay = loadWay;
		// Each call redraws only the page's own type, so the temperature page stores humidity and
		// detection values without showing them.
		String dataType = "";
		String dataValue = "";
		
		// A later entry of the same type overwrites an earlier one. Any type other than humidity
		// or temperature goes to detectionValue. Humidity and temperature keep the whole part, so
		// "23.5" shows as 23.
		for(int i=0 ;i<list.size();i++){
			// Every entry needs pDataType and pDataValue; a missing key gives null and toString
			// throws, and a non-numeric value makes Double.valueOf throw NumberFormatException.
			dataType = list.get(i).get("pDataType").toString();
			dataValue = list.get(i).get("pDataValue").toString();
			if("湿度".equals(dataType)){
				humidityValue = Double.valueOf(dataValue).intValue();
			}else if("温度".equals(dataType)){
				temperaValue = Double.valueOf(dataValue).intValue();
			}else if("烟检测值".equals(dataType)){
				detectionValue = Double.valueOf(dataValue);
			}else{
				detectionValue = Double.valueOf(dataValue);
			}
		}
		//Fragment选择布局与对应画图
		setCircleType(mNum);
	}
	
	/**
	 * 创建时设置view
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {        
    	System.out.println("--------Fragment onCreateView---------" + mNum);
        v = inflater.inflate(R.layout.dev_output_fragment_circle, container, false);

    	circleLL = (LinearLayout) v.findViewById(R.id.ll_frag_circle_circlebar);
    	weatherLL = (LinearLayout) v.findViewById(R.id.ll_frag_weather_glass);
    	progressBar = (CircleProgressBar) v.findViewById(R.id.circleProgressbar);
    	weatherGlass = (WeatherGlassUtil) v.findViewById(R.id.weather_glass);
    	// Page 0 shows the glass, and pages 1, 2, 10 and 15 show the circle; any other number
    	// makes neither container visible here.
    	TextView tv = (TextView) v.findViewById(R.id.tv);
        
        //根据不同的页设置不同的标题
        if(mNum == 0){
        	tv.setText("温度");
        	weatherLL.setVisibility(View.VISIBLE);
        }else if(mNum == 1){
        	tv.setText("湿度");
        	circleLL.setVisibility(View.VISIBLE);
        }else if(mNum == 2){
        	tv.setText("烟检测");
        	circleLL.setVisibility(View.VISIBLE);
        }else if(mNum == 10){
        	tv.setText("监测值");
        	circleLL.setVisibility(View.VISIBLE);
        }else if(mNum == 15){
        	tv.setText("感烟值");
        	circleLL.setVisibility(View.VISIBLE);
        }
        //根据数据类型设置波浪
        setCircleType(mNum);
        
        return v;
    }

	/**
	 * 根据不同的数据类型设置Cicle,画图
	 * 温度-glass
	 * 湿度-Circle
	 * 烟检测-Circle
	 * 其他-Circle
	 */
	public void setCircleType(int type){
		
		// Types 1, 2 and 15 put the value as text in the circle, type 10 lets managerSingle pick
		// ranges by device name, and unknown types draw nothing.
		switch (type) {
		case 0://温度
			weatherGlass.setType("温度");
			managerGlassOutlook(temperaValue,ValveUtil.max_tempurature,ValveUtil.warn_tempurature,ValveUtil.alert_tempurature);
            break;
            
		case 1://湿度
			progressBar.setType("湿度");
			progressBar.setTextInCircle(humidityValue + "%");
			managerCicleOutlook(humidityValue,ValveUtil.max_humidity,ValveUtil.warn_humidity,ValveUtil.alert_humidity);
			break;
			
		case 2://烟检测
			progressBar.setType("烟感值");
			progressBar.setTextInCircle((int)detectionValue + "");
			managerCicleOutlook((int)detectionValue,ValveUtil.max_smoke,ValveUtil.warn_smoke,ValveUtil.alert_smoke);
			break;
			
		case 10://监测值
			managerSingle();
			break;
			
		case 15://感烟值
			progressBar.setType("感烟值");
			progressBar.setTextInCircle((int)detectionValue + "");
			managerCicleOutlook((int)detectionValue,ValveUtil.max_smoke,ValveUtil.warn_smoke,ValveUtil.alert_smoke);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据具体类型设置Cicle
	 */
	public void managerSingle(){
		//按设备名称选择量程与告警阈值
		if(mName.contains("一氧化碳")){
			//一氧化碳
			progressBar.setType("一氧化碳");
			// Names are tested in this order, so the first gas found in the name wins; a name
			// matching none leaves the gauge as it was.
			progressBar.setTextInCircle((int)detectionValue + "");
			managerCicleOutlook((int)detectionValue,ValveUtil.max_CO,ValveUtil.warn_CO,ValveUtil.alert_CO);
		}else if(mName.contains("甲烷")){
			//甲烷
			progressBar.setType("甲烷");
			progressBar.setTextInCircle(detectionValue + "%");
			// Scaling by ten keeps one decimal before truncation, so 2.57 is drawn as 25 against
			// the methane range while the label shows 2.57%.
			managerCicleOutlook((int)(detectionValue*10),ValveUtil.max_CH4,ValveUtil.warn_CH4,ValveUtil.alert_CH4);
		}else if(mName.contains("丙烷")){
			//丙烷
			progressBar.setType("丙烷");
			progressBar.setTextInCircle((int)detectionValue + "");
			managerCicleOutlook((int)detectionValue,ValveUtil.max_C3H8,ValveUtil.warn_C3H8,ValveUtil.alert_C3H8);
		}else if(mName.contains("氢气")){
			//氢气
			progressBar.setType("氢气");
			progressBar.setTextInCircle((int)detectionValue + "");
			managerCicleOutlook((int)detectionValue,ValveUtil.max_H2,ValveUtil.warn_H2,ValveUtil.alert_H2);
		}
	}

	/**
	 * Circle识别警告色预处理
	 * @param value 当前值
	 * @param maxValue 最大值
	 * @param warnThreshold 警戒值
	 * @param dangerThreshold 危险值
	 */
	public void managerCicleOutlook(int value,int maxValue,int warnThreshold,int dangerThreshold){
		progressBar.setMaxProgress(maxValue);
		// Example: with warn 50 and danger 80, a value of 49 is green, 50 to 79 orange and 80 or
		// more red.
		if(value < warnThreshold){
			progressBar.setColor(Color.rgb(50, 205, 153));
		}else if(value >= warnThreshold && value < dangerThreshold){
			progressBar.setColor(Color.rgb(255, 140, 0));
		}else{
			progressBar.setColor(Color.rgb(255, 0, 0));
		}
		// loadWay 0 sets the value directly; any other number starts a new thread for each call.
		if(loadWay == 0){
			System.out.println("------Cicle非动画加载-------");
			progressBar.setProgressNotInUiThread(value);
		}else{
			System.out.println("------Cicle动画加载-------");
			new updateCircleThread(value).start();
		}
	}
		
	/**
	 * Circle进度更新
	 * 修改进度条进度
	 */
	public class updateCircleThread extends Thread {
		int maxValue = 0;
        int temporary = 0;

        public updateCircleThread(int maxValue) {
            this.maxValue = maxValue;
        }

    	@Override
    	public void run() {
            // A zero value is drawn at once, which avoids division by zero. A negative value skips
            // the loop and draws nothing.
            if( maxValue == 0 ) { progressBar.setProgressNotInUiThread(0); return; }
            //总时间设置为1.5s
            int time = 1500/maxValue;
    		// Example: a value of 60 gives 25 ms per step over 61 steps (0 to 60), about 1.5 s;
    		// above 1500 the integer division gives a delay of 0.
    		while (temporary <= maxValue) {
    			progressBar.setProgressNotInUiThread(temporary);
    			try {
                    // An interrupt only prints the trace, and the loop carries on to the next
                    // step.
                    sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                temporary++;
    		}
    	}
	}
	
	/**
	 * Glass识别警告色预处理（温度）
	 * @param value 当前值
	 * @param maxValue 最大值
	 * @param warnThreshold 警戒值
	 * @param dangerThreshold 危险值
	 */
	public void managerGlassOutlook(int value,int maxValue,int warnThreshold,int dangerThreshold){
		if(value < warnThreshold){
			weatherGlass.setColor(Color.rgb(50, 205, 153));
		}else if(value >= warnThreshold && value < dangerThreshold){
			weatherGlass.setColor(Color.rgb(255, 140, 0));
		}else{
			weatherGlass.setColor(Color.rgb(255, 0, 0));
		}
		if(loadWay == 0){
			System.out.println("------Glass非动画加载-------");
			weatherGlass.setTemperatureNotInUiThread(value);
		}else{
			System.out.println("------Glass动画加载-------");
			new updateGlassThread(value).start();
		}
	}
	
	/**
	 * Glass进度更新：
	 * 在非UI线程中setTemperature
	 */
	public class updateGlassThread extends Thread {
		int maxValue = 0;
        int temporary = -6;

        public updateGlassThread(int maxValue) {
            this.maxValue = maxValue;
        }
		public void run() {
			System.out.println("----------updateGlassThread-------------");
            // A target of -6 would divide by zero, so nothing is drawn; a target below -6 gives a
            // negative delay but skips the loop.
            if( maxValue-temporary == 0 ) return;
            //总时间设置为1.5s
            int time = 1500/(maxValue-temporary);
			// Example: a target of 24 spans 30, so each step waits 1500/30 = 50 ms while the 31
			// values from -6 to 24 are drawn.
			while (temporary <= maxValue) {
				weatherGlass.setTemperatureNotInUiThread(temporary);
				try {
                    sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				temporary++;
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// FragmentPagerAdapter detaches pages rather than removing them, so only the view is torn
		// down here while the stored values and mNum last until onDestroy.
		System.out.println("------Fragment onDestroyView-------" + mNum);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("----------Fragment onDestroy--------" + mNum);
		super.onDestroy();
	}

}
