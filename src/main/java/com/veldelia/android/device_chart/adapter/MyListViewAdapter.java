/*
 * Shows device readings as a table whose first row is a fixed header. getView recycles row views
 * through a ViewHolder stored as each view's tag. It then fills in the header labels for position
 * 0, or copies pDevStatus, pTime, pDataType and pDataValue from the matching map. Temperature and
 * humidity values get a unit appended, and any other type is parsed as a number and colored by the
 * smoke thresholds in ValveUtil.
 */
package com.veldelia.android.device_chart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.util.ValveUtil;
import com.veldelia.android.device_chart.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class MyListViewAdapter extends BaseAdapter{
	/**
	 * Shared scratch holder that each getView call replaces with a new or tagged holder before
	 * reading it.
	 */
	private ViewHolder holder;
	private List<Map<String, Object>> listMaps = null;
	private LayoutInflater mInflater;
	
	public MyListViewAdapter(Context context,List<Map<String, Object>> listMaps,ViewHolder holder){
		this.mInflater = LayoutInflater.from(context);
		this.listMaps = listMaps;
		this.holder = holder;
	}
	
	@Override
	public int getCount() {
		// One extra row for the header, so 3 maps give a count of 4 and row n shows map n-1.
		return listMaps.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;//设置行id，可用于定位，删除等操作
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String strpDevStatus = null;
		String strpTime = null;
		String strpDataType = null;
		String strpDataValue = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// 获得容器
			convertView = mInflater.inflate(R.layout.dev_output_device_info_item, null);
			holder.pDevStatus = (TextView) convertView.findViewById(R.id.tag_pDevStatus);
			holder.pTime = (TextView) convertView.findViewById(R.id.tag_pTime);
			holder.pDataType = (TextView) convertView.findViewById(R.id.tag_dataType);
			holder.pDataValue = (TextView) convertView.findViewById(R.id.tag_dataValue);
			
			// 将ViewHolder的引用放入到列表项View中
			convertView.setTag(holder);
		} else {
			// 从容器里面拿出各项组件
			holder = (ViewHolder) convertView.getTag();

		}
		// Text color is reset to black here and on every data row because a recycled view may
		// still carry a warning color from an earlier smoke row.
		if(position==0){
			//listView头部
			holder.pDevStatus.setText("状态");
			holder.pTime.setText("时间");
			holder.pDataType.setText("数据类型");
			strpDataValue = "值";
			holder.pDataValue.setText(strpDataValue);
			holder.pDataValue.setTextColor(Color.rgb(0, 0, 0));
		}else{
			//listView数据
			strpDevStatus = listMaps.get(position-1).get("pDevStatus").toString();
			strpTime = listMaps.get(position-1).get("pTime").toString();
			// Drops the last three characters of the time; a value shorter than three characters
			// throws StringIndexOutOfBoundsException.
			strpTime = strpTime.substring(0, strpTime.length()-3);
			strpDataType = listMaps.get(position-1).get("pDataType").toString();
			strpDataValue = listMaps.get(position-1).get("pDataValue").toString();
			//先设置组件内容
			holder.pDevStatus.setText(strpDevStatus);
			holder.pTime.setText(strpTime);
			holder.pDataType.setText(strpDataType);
			holder.pDataValue.setTextColor(Color.rgb(0, 0, 0));
			if ("温度".equals(strpDataType)) {
				//温度、湿度加上单位
				holder.pDataValue.setText(strpDataValue + "°C");
			} else if("湿度".equals(strpDataType)) {
				//温度、湿度加上单位
				holder.pDataValue.setText(strpDataValue + "%");
			} else {
				//烟检测数值改颜色
				double value = Double.parseDouble(strpDataValue);
				// Between the warning and alert levels the value turns orange, and at or above the
				// alert level it turns red; a non-numeric value makes parseDouble throw
				// NumberFormatException.
				if (value >= ValveUtil.warn_smoke && value < ValveUtil.alert_smoke) {
					// >=144黄色告警
					holder.pDataValue.setTextColor(Color.rgb(255, 140, 0));
				} else if (value >= ValveUtil.alert_smoke) {
					// >=180红色告警
					holder.pDataValue.setTextColor(Color.rgb(255, 0, 0));
				} else {
					holder.pDataValue.setTextColor(Color.rgb(0, 0, 0));
				}
				holder.pDataValue.setText(strpDataValue);
			}
		}
		return convertView;
	}
}
