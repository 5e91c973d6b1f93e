/*
 * Shows one device's status screen: a header with an upgrade button and a popup menu, an info
 * block with a valve toggle, an upper circle fragment for the latest readings and a lower
 * line-chart fragment for one day's readings. onCreate reads the launching intent's extras and the
 * stored userid and token, builds the views and fragments, then starts background threads that
 * call the web-service helper. Worker threads never touch views; they store results in shared
 * fields (listMaps, chartListMaps, toastStr, textRefresh, isOpen) and post a numbered message to
 * handler, which applies it on the main thread. The flags isRefreshing and isPopGettingHistoryData
 * make a repeated refresh or history request show a toast and return instead of starting more
 * work.
 */
package com.veldelia.android.device_chart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.VeldeliaFirmWareUp;
import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.adapter.MyListViewAdapter;
import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.veldelia.android.device_chart.fragment.FragmentLineChart;
import com.veldelia.android.device_chart.popup.ActionItem;
import com.veldelia.android.device_chart.popup.TitlePopup;
import com.veldelia.android.device_chart.util.TimeUtil;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.MyApplication;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceChartMainActivitySingle extends FragmentActivity{
	
	/**
	 * Stays 0 when no userid is stored; getLineJsonData then returns null, so the chart is never
	 * filled.
	 */
	private long userid = 0;
	private String token = "";
	
	/**
	 * devId, mac and name are passed to every web-service call this screen makes; name also
	 * decides whether the popup button shows.
	 */
	private String devId = null;
	private String mac = null;
	
	private String name = null;
	private String fwVer = null;
	private String latestVer = null;
	
	private ImageView popupFuncBtn = null;
	private Button btnLeft = null;
	private Button btnRight = null;
	private TextView tv_Info = null;
	
	
	private FragmentManager fragManger; 
	private FragmentTransaction fragTransaction;
	
	/**
	 * Latest device rows; null until a fetch succeeds and set back to null by a refresh whose
	 * upload fetch fails, in which case the table popup item only shows a "no data" toast.
	 */
	private List<Map<String, Object>> listMaps = null;
	private ListView listView = null;
	private MyListViewAdapter listviewAdapter;
	
	private MyOnclickListener myListener;
	
	/**
	 * Holds the view references filled in initMiddlePart; handler and the list adapter both read
	 * them.
	 */
	ViewHolder holder = new ViewHolder();
	private Animation anim;
	
	/**
	 * Last known valve state, written by CheckStatusThread and flipped by ManagerValveThread after
	 * a successful switch.
	 */
	private boolean isOpen = false;
	private List<Map<String, Object>> chartListMaps = null;

	/**
	 * Overwritten for every parsed row, so after a fetch it holds the last row's dataValue.
	 */
	private double currentDetectionValue;
	
	private boolean isPopGettingHistoryData = false;
	
	private boolean isRefreshing = false;
	private String toastStr = "";
	private String textRefresh = "";
	
	
	private Fragment fragCircle;
	private Fragment fragChart;
	
	
	/**
	 * Requires the launching intent to carry extras; every value here is read once and used by the
	 * later init steps.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		devId = bundle.getString("devId");
		mac = bundle.getString("mac");
		
		name = bundle.getString("name");
		fwVer = bundle.getString("fwVer");
		latestVer = bundle.getString("latestVer");
		
		//获取userid token字段
		SharedPreferences shp = getApplicationContext().getSharedPreferences("config", 0);
		userid = shp.getLong("userid", 0);
		token = shp.getString("token", "");
	}

	private void initTitleView() {
		btnRight = (Button) findViewById(R.id.header_btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		
		popupFuncBtn = (ImageView) findViewById(R.id.header_btn_right_func);
		popupFuncBtn.setVisibility(View.VISIBLE);
		
		btnLeft = (Button) findViewById(R.id.header_btn_left);
		btnLeft.setText("升级固件");
		// The upgrade button is hidden when the reported firmware version equals the latest one.
		if (fwVer.equals(latestVer)) {
			btnLeft.setVisibility(View.GONE);
		}
		
		tv_Info = (TextView) findViewById(R.id.header_text);
		tv_Info.setText("设备信息");
		
		// The function button stays visible only when the device name contains one of four gas
		// names, overriding the VISIBLE set above.
		if (name.contains("一氧化碳") || name.contains("甲烷") || name.contains("丙烷") || name.contains("氢气")) {
			popupFuncBtn.setVisibility(View.VISIBLE);
		} else {
			popupFuncBtn.setVisibility(View.GONE);
		}
		
		// myListener must already exist, which is why onCreate creates it before calling this
		// method.
		btnLeft.setOnClickListener(myListener);
		popupFuncBtn.setOnClickListener(myListener);
	}
	
	/**
	 * Blocking network fetch, so it is only called from worker threads. Returns null when the
	 * response is null or exactly an empty Table array; if a JSONException occurs mid-loop, the
	 * rows parsed so far are returned. For a Table of two rows the list holds two maps with keys
	 * pTime, pDevStatus, pDataType and pDataValue, and currentDetectionValue takes the second
	 * row's value.
	 */
	private List<Map<String,Object>> getDeviceInfoFromJsonData(){
		List<Map<String,Object>> listMaps = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		String jsonString = VeldeLiaWebServiceUtil.getDevInfoFromServer(token, devId);
		if (null != jsonString && !jsonString.equals("{\"Table\":[]}")) {
			System.out.println("-----json-----"+jsonString);
			try {
				JSONObject jsonObjectTemp = new JSONObject(jsonString);
				
				JSONArray dataArray = jsonObjectTemp.getJSONArray("Table");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = new JSONObject(dataArray.getString(i));
					
					map = new HashMap<String, Object>();
					
					String dataValue = jo.getString("dataValue");
					
					map.put("pTime", jo.getString("time"));
					map.put("pDevStatus", jo.getString("devStatus"));
					map.put("pDataType", jo.getString("dataType"));
					map.put("pDataValue", dataValue);
					
					currentDetectionValue = Double.valueOf(dataValue);
					
					listMaps.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("jsonString 为空");
			return null;
		}
		return listMaps;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 17 is the one used when the upgrade screen is started; result code 18 from
		// it hides the upgrade button.
		if (requestCode == 17 && resultCode == 18) {
			btnLeft.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_output_activity_main_single);
		// Created first because initTitleView and initMiddlePart register it on their views.
		myListener = new MyOnclickListener();
		
		getIntentData();
		
		initTitleView();
		
		// Marks this device's stored alarm messages as read when the screen opens.
		MyApplication.getInstance().getAlarmMessageDB().updateReadedByDevId(devId);
		
		//标题栏下拉框
		popup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// popup must be assigned above before initPopup adds its items, and fragments are created
		// before the threads below can post messages that cast and update them.
		initPopup();
		initMiddlePart();
		initFragments();
		
		//更新上半部分UI
		new Thread(){
			@Override
			public void run() {
				// A null result posts nothing, leaving the upper fragment without data.
				listMaps = getDeviceInfoFromJsonData();
				if (null == listMaps ) {
					return;
				}
				handler.sendEmptyMessage(81);
			}
		}.start();
		
		//更新下半部分UI
		final String curDate = TimeUtil.getCurrentDate();
		new Thread(){
			@Override
			public void run() {
				// The same date is passed as start and end, so the chart opens with today's
				// readings only.
				chartListMaps = getLineJsonData(curDate,curDate);
				if(null ==  chartListMaps){
					return;
				}
				handler.sendEmptyMessage(82);
			}
		}.start();
		
	}

	
	/**
	 * Created on the main thread, so handleMessage runs there. Codes: 81 and 82 push data to the
	 * upper and lower fragments, 65 and 66 start and stop the refresh icon spin, 67 shows
	 * textRefresh, 49 toasts toastStr, 17 and 33 set the valve label, 18 and 34 set the toggle.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 81:
				refreshAboveFragments();
				break;
			case 82:
				refreshBelowFragments();
				break;
			case 65:
				holder.refreshDevOutputBtn.startAnimation(anim);
				
				break;
			case 66:
				holder.refreshDevOutputBtn.clearAnimation();
				
				break;
			case 67:
				holder.refreshDevOutputTime.setText("刷新: " + textRefresh);
				
				break;
			case 49: 
				Toast.makeText(DeviceChartMainActivitySingle.this, toastStr, Toast.LENGTH_SHORT).show();
				break;
			case 17:
				
				holder.pDataValveID.setText("阀门状态：开");
				
				
				break;

			case 33:
				
				holder.pDataValveID.setText("阀门状态：关");
				
				break;
			case 18:
				
				holder.toggleBtn.setToggleOn();
				
				break;

			case 34:
				
				holder.toggleBtn.setToggleOff();
				
				break;
				
			default:
				break;
			}
		};
	};
	
	//标题栏下拉框
	private TitlePopup popup;
	
	/**
	 * Binds the info views, sets up the valve toggle and refresh icon, and starts a valve status
	 * check.
	 */
	public void initMiddlePart() {
		holder.pDevID = (TextView) findViewById(R.id.tv_middle_part_tag_pDevID);
		holder.pDevType = (TextView) findViewById(R.id.tv_middle_part_tag_pDevType);
		
		holder.pDataValveID = (TextView) findViewById(R.id.tv_middle_part_tag_valveID);
		holder.toggleBtn =  (ToggleButton) findViewById(R.id.toggle_btn_valve);
		
		holder.pDevID.setText("编号: " + devId);
		holder.pDevType.setText("类型: " + name);
		
		//自定义左右滑动按钮监听
		holder.toggleBtn.setOnToggleButtonClickListener(new ToggleButton.OnToggleButtonClickListener() {
			
			@Override
			public void onToggleButtonClick() {
				//开线程切换阀门状态
				ManagerValveThread mThread = new ManagerValveThread();
				mThread.start();
			}
		});
		
		// Started after pDataValveID and toggleBtn are bound, because its messages 17/33 and 18/34
		// write to them.
		CheckStatusThread cThread = new CheckStatusThread();
		cThread.start();
		
		
		//刷新图标动画
		anim = AnimationUtils.loadAnimation(this, R.anim.dev_out_put_refresh_rotation);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		
		holder.refreshDevOutputBtn = (ImageView) findViewById(R.id.dev_output_mid_refresh_single);
		holder.refreshDevOutputBtn.setOnClickListener(myListener);
		holder.refreshDevOutputTime = (TextView) findViewById(R.id.tv_dev_output_mid_refresh_single);
		holder.refreshDevOutputTime.setText("刷新: "+ TimeUtil.getCurrentTime());
	}
	
	/**
	 * Runs a two-stage refresh off the main thread: spin the icon, wait 1 s, ask the server for
	 * new data, then wait 12 s and fetch the device rows again. A reply of 1 reports the command
	 * sent and waits for the upload; 0 or -1 report failure and stop; any other value skips the
	 * messages and still goes on to the wait and fetch.
	 */
	public void refreshDevOutput(){
		new Thread(){
			@Override
			public void run() {
			
				// A tap during an active refresh only shows a toast; the flag is cleared on every
				// exit path below.
				if(isRefreshing){
					toastStr = "正在刷新...请稍后";
					handler.sendEmptyMessage(49);
					return;
				}
				isRefreshing = true;
				handler.sendEmptyMessage(65);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int res = VeldeLiaWebServiceUtil.getNewData(token , mac ,devId, name);
				if(1==res){
					
					toastStr ="命令发送成功";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					
					textRefresh = "等待探测器上传数据...";
					handler.sendEmptyMessage(67);
				}else if(0==res){

					toastStr = "查询失败，请重试";
					handler.sendEmptyMessage(49);
					
					handler.sendEmptyMessage(66);
					
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);
					// Cleared before the early return so a later tap can start a new refresh.
					isRefreshing = false;
					return;
					
				}else if(-1==res){
					
					toastStr = "查询错误，请重试";
					handler.sendEmptyMessage(49);
					
					handler.sendEmptyMessage(66);
					
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);
					isRefreshing = false;
					return;
				}
				
				try {
					// Gives the device time to upload before the rows are fetched again.
					Thread.sleep(12000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				listMaps = getDeviceInfoFromJsonData();
				if(null == listMaps){
					
					toastStr = "控制器上传失败";
					handler.sendEmptyMessage(49);

					textRefresh = "控制器上传数据失败";
					handler.sendEmptyMessage(67);
					
					
				}else{
					
					toastStr = "刷新成功";
					handler.sendEmptyMessage(49);
					
					// Pushes the new rows to the upper fragment before the label shows the current
					// time.
					handler.sendEmptyMessage(81);
					
					textRefresh = TimeUtil.getCurrentTime();
					handler.sendEmptyMessage(67);
				}
				isRefreshing = false;
			}
		}.start();
	}
	
	/**
	 * Flattens the nested data[].j_data[] arrays into one list in order, each map holding an int
	 * value and a time string. For two data entries with 3 and 2 points the result has 5 maps.
	 * Returns null when userid is 0 or the response is null or empty; on a JSONException the
	 * points parsed so far are returned.
	 */
	private List<Map<String, Object>> getLineJsonData(String startTime,String endTime) {
		List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		
		if(0 == userid){
			return null;
		}
		
		
		String jsonString = VeldeLiaWebServiceUtil.getChartData(token, userid, devId, startTime, endTime);
		System.out.println("-----jsonString-------" + jsonString);
		if (null != jsonString && !"".equals(jsonString)) {
			try {
				JSONObject jsonObjectTemp = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObjectTemp.getJSONArray("data");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String str = jsonArray.getString(i);
					JSONObject jsonObject = new JSONObject(str);
					JSONArray jsonArray2 = jsonObject.getJSONArray("j_data");
					
					int len2 = jsonArray2.length();
					for (int j = 0; j < len2; j++) {
						JSONObject jsonObjectTemp2 = new JSONObject(jsonArray2.getString(j));
						map = new HashMap<String, Object>();
						map.put("value", jsonObjectTemp2.getInt("value"));
						map.put("time", jsonObjectTemp2.getString("time"));
						listMaps.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("jsonString 为空");
			return null;
		}
		return listMaps;
	}
	
	public void refreshAboveFragments(){
		// 更新上半部分
		((FragmentCircle) fragCircle).setData(listMaps, 1);
	}
	public void refreshBelowFragments(){
		//更新下半部分
		((FragmentLineChart) fragChart).setData(0, chartListMaps, 0);
	}
	
	/**
	 * The two fragments go into separate containers in one transaction; commit schedules it rather
	 * than applying it at once.
	 */
	private void initFragments(){
		fragManger = getSupportFragmentManager();
		fragTransaction = fragManger.beginTransaction();
		fragCircle = FragmentCircle.newInstance(10,this,name);
		fragChart = FragmentLineChart.newInstance(this, 10,name);
		fragTransaction.add(R.id.circle_above_fl_container, fragCircle);
		fragTransaction.add(R.id.chart_below_fl_container, fragChart);
		fragTransaction.commit();
	}
	
	
	// 标题下拉框
	private void initPopup() {
		// 给标题栏弹窗添加两个选项：检测值列表、历史数据
		popup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						createPopupListDialog(item, position);
					}
				});
		// The order of addAction gives the positions 0 and 1 that createPopupListDialog switches
		// on.
		popup.addAction(new ActionItem(this, "检测值(表)"));
		popup.addAction(new ActionItem(this, "历史数据"));
	}
	
	
	/**
	 * 弹出检测值列表或历史数据日期选择的dialog
	 * 
	 * @param item
	 * @param position
	 */
	public void createPopupListDialog(ActionItem item, int position) {
		// Position 0 shows listMaps in a list dialog; position 1 shows a date picker whose button
		// loads that day's chart. Any other position shows a dialog with neither view.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View customView = null;
		View dateCustomView = null;
		LayoutInflater factory = null;
		switch (position) {
		case 0:
			
			// No dialog is shown at all when there are no rows yet.
			if(null == listMaps){
				toastStr = "暂无数据...";
				handler.sendEmptyMessage(49);
				return;
			}
			
			// 加载自定义View
			factory = LayoutInflater.from(this);
			customView = factory.inflate(R.layout.dev_output_device_info_list,
					null);
			
			builder.setView(customView);
			builder.setTitle("设备输出信息");
			listView = (ListView) customView
					.findViewById(R.id.lv_frag_line_chart_myDeviceInfoList);
			
			listviewAdapter = new MyListViewAdapter(this, listMaps, holder);
			listView.setAdapter(listviewAdapter);
			listviewAdapter.notifyDataSetChanged();
			
			
			break;

		case 1:
			// 加载自定义View
			factory = LayoutInflater.from(DeviceChartMainActivitySingle.this);
			dateCustomView = factory.inflate(
					R.layout.dev_output_date_picker_dialog, null);
			final DatePicker datePicker = (DatePicker) dateCustomView
					.findViewById(R.id.dp_sensor_value_history);
			builder.setView(dateCustomView);
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picked date is stored in TimeUtil's static fields before
					// getStandardDayStr is called; DatePicker months are zero-based.
					TimeUtil.day = datePicker.getDayOfMonth();
					TimeUtil.month = datePicker.getMonth();
					TimeUtil.year = datePicker.getYear();
					final String dayStr = TimeUtil.getStandardDayStr();
					
					dialog.dismiss();
					
					new Thread() {
						@Override
						public void run() {
							// Only one history fetch runs at a time; the flag is cleared right
							// after the fetch, whether or not it returned data.
							if(isPopGettingHistoryData){
								toastStr = "正在获取数据...请稍等...";
								handler.sendEmptyMessage(49);
								return;
							}else{
								isPopGettingHistoryData = true;
								chartListMaps = getLineJsonData(dayStr,dayStr);
								isPopGettingHistoryData = false;
								if(null ==  chartListMaps){
									return;
								}
								handler.sendEmptyMessage(82);
								
							}
							
						};
					}.start();
					
				}
			});
			break;
		}
		AlertDialog dialog = builder.create();
		// 可以点击外部取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	
	//检查阀门状态
	public class CheckStatusThread extends Thread{

		@Override
		public void run() {
			
			// Only a status of 1 counts as open; any other return value shows the valve as closed.
			isOpen = (1 ==VeldeLiaWebServiceUtil.checkStatus(token,mac, devId, name));
			System.out.println("--------isOpen--------"+ isOpen);
			if(isOpen){
				//标签显示阀门开
				handler.sendEmptyMessage(17);
				//toggle开
				handler.sendEmptyMessage(18);
			}else{
				//标签显示阀门关
				handler.sendEmptyMessage(33);
				//toggle关
				handler.sendEmptyMessage(34);
			}
		}
		
	}
	
	//阀门开关线程
	public class ManagerValveThread extends Thread{

		@Override
		public void run() {
			// The call carries no target state, so on success the local isOpen is simply inverted
			// and both the label and toggle follow it; any result other than 1 only shows a
			// failure toast.
			int res = VeldeLiaWebServiceUtil.onAndOffValve(token, mac, devId, name);
			System.out.println("----操作阀门-----"+res);
			if( 1 ==res){	
				isOpen = !isOpen;
				if(isOpen){
					//标签显示阀门开
					handler.sendEmptyMessage(17);
					//toggle开
					handler.sendEmptyMessage(18);
				}else{
					//标签显示阀门关
					handler.sendEmptyMessage(33);
					//toggle关
					handler.sendEmptyMessage(34);
				}
			}else{

				toastStr = "操作失败";
				handler.sendEmptyMessage(49);
				
			}
		}
	}
	
	/**
	 * 监听器子类
	 *
	 */
	class MyOnclickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_btn_left:
				// The upgrade screen opens only when the server call returns 1; it is started with
				// request code 17 so onActivityResult can react to its result.
				if ( 1 == VeldeLiaWebServiceUtil.upDevice(token, mac, devId, name)) {
					Intent intent = new Intent(DeviceChartMainActivitySingle.this,VeldeliaFirmWareUp.class);
					Bundle bundle = new Bundle();
					bundle.putString("mac", mac);
					bundle.putString("devId", devId);
					bundle.putString("name", name);
					intent.putExtras(bundle);
					startActivityForResult(intent, 17);
				} else {
					Toast.makeText(DeviceChartMainActivitySingle.this, "升级失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.header_btn_right_func:
				popup.show(v);
				break;
			case R.id.dev_output_mid_refresh_single:
				
				refreshDevOutput();
				break;
			default:
				break;
			}
			
		}
		
	}
	
}
