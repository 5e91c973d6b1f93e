/*
 * Lets the user pick a start time and an end time on two 24-hour pickers and returns both to the
 * caller as kk:mm text. Listeners keep the tracked hour and minute fields in step with the
 * pickers. The finish button compares these fields. If they differ, it formats the pickers'
 * current values, puts them under startString and endString in the result extras with RESULT_OK,
 * and closes. Equal times show a toast and keep the screen open.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Date;

public class VeldeLiaChooseTime extends Activity {
	
	// 时间控件
	private TimePicker tpStart, tpEnd;
	
	// 完成按钮
	private Button btnTimeFinish;
	
	// 保存用户选择的时间
	private int sHourOfDay, sMinute; // 开始时间
	/**
	 * These fields start at the times the pickers show and follow them in the time listeners. If
	 * neither picker is moved, the times count as equal and are rejected.
	 */
	private int eHourOfDay, eMinute; // 结束时间
	
	private String startString, endString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veldelia_choose_time);
        
        // 初始化用户界面
        initViews();
	}
	
	private void initViews() {
		// 初始化时间选择控件
        tpStart = (TimePicker) findViewById(R.id.tp_start);
        tpStart.setIs24HourView(true);
        tpEnd = (TimePicker) findViewById(R.id.tp_end);
        tpEnd.setIs24HourView(true);
        sHourOfDay = tpStart.getCurrentHour(); sMinute = tpStart.getCurrentMinute();
        eHourOfDay = tpEnd.getCurrentHour(); eMinute = tpEnd.getCurrentMinute();
        
        // 完成按钮
        btnTimeFinish = (Button) findViewById(R.id.btn_time_finish);
        
        // 设置时间控件监听器
        tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				sHourOfDay = hourOfDay;
				sMinute = minute;
			}
		});
        tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				eHourOfDay = hourOfDay;
				eMinute = minute;
			}
		});
        
        // 设置按钮监听器
        btnTimeFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 判断时间一致性
				if (sHourOfDay == eHourOfDay && sMinute == eMinute) {
					
					// 提示出错
					Toast.makeText(getApplicationContext(), "开始与结束时间不能相同", Toast.LENGTH_SHORT).show();
					
				} else {
					
					// Only the hour and minute of this Date reach the kk:mm pattern.
					startString = DateFormat.format("kk:mm", new Date(0,0,0, tpStart.getCurrentHour(), tpStart.getCurrentMinute())).toString();
					endString = DateFormat.format("kk:mm", new Date(0,0,0, tpEnd.getCurrentHour(), tpEnd.getCurrentMinute())).toString();
					
					// 返回所选时间
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("startString", startString);
					bundle.putString("endString", endString);
					intent.putExtras(bundle);
					// The caller reads both strings from the result extras. Only equal times are
					// rejected, so the start may be later than the end.
					setResult(RESULT_OK, intent);
					VeldeLiaChooseTime.this.finish();
					
				}
			}
		});
	}

}
