/*
 * Shows one smoke detector that sits behind a repeater: a circle fragment on top shows its latest
 * readings, a middle strip shows its id, its type and a refresh button, and a line chart below
 * shows one day's history. onCreate reads the intent extras and saved login data, then builds the
 * title bar, popup menu, middle strip and both fragments. It then starts two threads that load the
 * current readings and today's chart. Network work always runs on plain threads that write shared
 * fields (listMaps, chartListMaps, toastStr, textRefresh) and then post a message code to handler,
 * which does the UI work on the main thread.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_chart.adapter.MyListViewAdapter;
import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.veldelia.android.device_chart.fragment.FragmentLineChart;
import com.veldelia.android.device_chart.popup.ActionItem;
import com.veldelia.android.device_chart.popup.TitlePopup;
import com.veldelia.android.device_chart.util.TimeUtil;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中继器烟感设备页面
 * 上半部分circle显示实时数据，中间部分显示设备编号、类型与刷新按钮
 * 下半部分一个折线图表（菜单栏选择日期），显示历史数据
 */

public class RepeaterSmokeChartActivity extends FragmentActivity {

	
	/**
	 * Stays 0 when no id was saved, and getLineJsonData then returns null, so the chart never
	 * loads.
	 */
	private long userid = 0;//用户ID
	private String  token = "";//用户token

	/**
	 * devId, mac and name come from the launching intent; name holds the "devType" extra and is
	 * passed to both fragments and to the web service.
	 */
	private String devId = null;
	private String mac = null;
	private String name = null;
	private ImageView popupFuncBtn = null;//排版右部的Btn
	private Button btnLeft = null, btnRight = null;//隐藏掉
	private TextView tv_Info = null;
	/**
	 * Latest readings, written by background threads and read by the circle refresh and by the
	 * list dialog; null means no usable data, and the dialog then only shows a toast.
	 */
	private List<Map<String, Object>> listMaps = null;
	private ListView listView = null;
	ViewHolder holder = new ViewHolder();
	private TitlePopup popup;
	/**
	 * initMiddlePart also registers this listener on the refresh button, so it must be created
	 * before that call too.
	 */
	private MyOnclickListener myListener;//点击监听，需要先于initTitleView创建
	/**
	 * History points for the line chart, each map holding an int "value" and a string "time".
	 */
	private List<Map<String, Object>> chartListMaps = null; 

	/**
	 * Fragment部分
	 */
	private Fragment fragCircle;
	private Fragment fragChart;
	private FragmentManager fragManger;
	private FragmentTransaction fragTransaction;
	
	
	/********************
	 * 刷新状态部分
	 */
	private boolean isPopGettingHistoryData = false;
	/**
	 * Set and cleared inside the refresh worker thread, so a second tap during a running refresh
	 * only shows a toast.
	 */
	private boolean isRefreshing = false;
	
	private double currentDetectionValue;//当前值
	private MyListViewAdapter listviewAdapter;
	
	private Animation anim;
	
	
	/**
	 * handler部分
	 */
	private String toastStr = "";
	/**
	 * Shown after the "刷新: " prefix when message 67 is handled.
	 */
	private String textRefresh = "";
	
	/**
	 * Codes: 49 toast toastStr, 65 start spinning, 66 stop spinning, 67 show textRefresh, 81
	 * refresh circle, 82 refresh chart. Senders set the field first and then send, because the
	 * handler reads the field only when the message runs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 49: {
				Toast.makeText(RepeaterSmokeChartActivity.this, toastStr, 
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 65: {
				//开始旋转
				holder.refreshDevOutputBtn.startAnimation(anim);
				break;
			}
			case 66: {
				//清除旋转
				holder.refreshDevOutputBtn.clearAnimation();
				
				break;
			}
			case 67: {
				//更新文本	
				holder.refreshDevOutputTime.setText("刷新: " + textRefresh);
				break;
			}
			case 81: {
				//刷新circle部分
				refreshAboveFragments();
				break;
			}
			case 82: {
				//刷新Line chart
				refreshBelowFragments();		
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	
	/**
	 * 获取设备列表传递来的信息部分
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// Expects the extras bundle to be present; a launch without extras fails on the next line.
		Bundle bd = intent.getExtras();
		devId = bd.getString("devId");
		mac = bd.getString("mac");		
		name = bd.getString("devType");
		
		//获取userid用于访问相应数据
		SharedPreferences mySharePre = 
				getApplicationContext().getSharedPreferences("config", 0);
		// Mode 0 is Context.MODE_PRIVATE; missing keys give 0 and "", which disables the chart
		// load.
		userid = mySharePre.getLong("userid", 0);
		token = mySharePre.getString("token", "");		
	}
	
	/**
	 * 标题栏
	 * 标题、右侧功能键
	 */
	private void initTitleView() {
		btnRight = (Button)findViewById(R.id.header_btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		popupFuncBtn = (ImageView)findViewById(R.id.header_btn_right_func);
		popupFuncBtn.setVisibility(View.VISIBLE);
		btnLeft = (Button)findViewById(R.id.header_btn_left);
		btnLeft.setVisibility(View.GONE);
		tv_Info = (TextView)findViewById(R.id.header_text);
		tv_Info.setText("设备信息");
		popupFuncBtn.setOnClickListener(myListener);
	}
	
	private List<Map<String, Object>> getDeviceInfoFromJsonData() {
		List<Map<String, Object>> listMaps = new ArrayList<>();
		
		// Blocking network call; in this class it is only reached from background threads.
		String jsonString = VeldeLiaWebServiceUtil.getDevInfoFromServer(token, devId);
		
		// An empty "Table" array counts as no data and gives null; any other non-null string is
		// parsed.
		if(jsonString != null && !jsonString.equals("{\"Table\":[]}")) {
			System.out.println("-----json Repeater-----"+jsonString);
			try {
				JSONObject job = new JSONObject(jsonString); 
				JSONArray jArray = job.getJSONArray("Table"); 
				for (int i = 0; i < jArray.length(); i++) { 
					// Each row is parsed again from its string form, and its fields are stored
					// under keys with a "p" prefix.
					JSONObject everyCircleJson = new JSONObject(jArray.getString(i));
					Map<String, Object> map = new HashMap<>();
					
					String pDataValue = everyCircleJson.getString("dataValue");
					map.put("pTime", everyCircleJson.getString("time"));
					map.put("pDevStatus", everyCircleJson.getString("devStatus"));
					map.put("pDataType", everyCircleJson.getString("dataType"));
					map.put("pDataValue", pDataValue);
					
					// Overwritten for each row, so it ends up holding the last row's value.
					currentDetectionValue = Double.valueOf(pDataValue);
					listMaps.add(map);	
				}
				}catch(JSONException e) {
				e.printStackTrace();
			}
			return listMaps;
		}else {
				System.out.println("jsonString 为空");
			return null;
		}
				
		
	}
	

	
	
	/**
	 * 中间部分
	 * 显示设备编号、类型、刷新按钮与刷新时间
	 */
	public void initMiddlePart() {

		holder.pDevID = (TextView)findViewById(R.id.tv_middle_part_tag_pDevID);
		holder.pDevType = (TextView)findViewById(R.id.tv_middle_part_tag_pDevType);
		holder.pDataValveID = (TextView)findViewById(R.id.tv_middle_part_tag_valveID);
		holder.toggleBtn = (ToggleButton)findViewById(R.id.toggle_btn_valve);
		
		holder.pDevID.setText("编号: " + devId);
		holder.pDevType.setText("类型: " + name);
		
		//刷新按钮与刷新时间
		anim = AnimationUtils.loadAnimation(this, R.anim.dev_out_put_refresh_rotation);
		// A linear interpolator keeps the rotation at a constant speed instead of easing in and
		// out.
		LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
		holder.refreshDevOutputBtn = (ImageView)findViewById(R.id.dev_output_mid_refresh_single);
        holder.refreshDevOutputBtn.setOnClickListener(myListener);

        holder.refreshDevOutputTime = (TextView)findViewById(R.id.tv_dev_output_mid_refresh_single);
        holder.refreshDevOutputTime.setText("刷新: " + TimeUtil.getCurrentTime());	
	}
	
	/**
	 * 刷新数据,refresh按钮被点击
	 */

    public void refreshDevOutput() {
    	
    	//开启另一个线程请求设备上传最新数据，再向服务器获取数据，显示新数据,更新显示的时间
    	new Thread() {
    		public void run() {
    			
    			if(isRefreshing) {
    				toastStr = "正在刷新...请稍后";
    				handler.sendEmptyMessage(49);
    				return;
    			}else {
    				isRefreshing = true;
    				handler.sendEmptyMessage(65);
    			}
    			
    			try {
					// The one-second pause lets the spin be seen before the request blocks the
					// thread.
					sleep(1000);//先使按钮转动
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    			// 1 means the upload command was sent, and 0 and -1 are failures that end the
    			// refresh. Any other value skips all three branches and goes on to the wait and
    			// the read.
    			int ret = VeldeLiaWebServiceUtil.getNewData(token, 
    											mac, devId, name);
    			
				if( 1 == ret ) {
					toastStr = "命令发送成功";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "等待探测器上传数据......";
					handler.sendEmptyMessage(67);
				}else if( 0 == ret) {
					toastStr = "查询失败，请重试";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);
					isRefreshing = false;
					return;
				}else if( -1 == ret) {
					toastStr = "查询错误，请重试";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);	
					isRefreshing = false;
					return;
				}
				
				try {
					// Gives the detector twelve seconds to upload before its data is read back
					// from the server.
					sleep(12000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
    			// Overwrites listMaps even with null, so after a failed upload the list dialog
    			// reports no data.
    			listMaps = getDeviceInfoFromJsonData();
    			if(listMaps == null) {
    				toastStr = "控制器上传失败";
    				handler.sendEmptyMessage(49);
    				textRefresh = "控制器上传数据失败";
    				handler.sendEmptyMessage(67);
    			}else {
    				toastStr = "刷新成功";
    				handler.sendEmptyMessage(49);
    				handler.sendEmptyMessage(81);
    				textRefresh = TimeUtil.getCurrentTime();
    				handler.sendEmptyMessage(67);
    			}
    			isRefreshing = false;
    		}
    	}.start();
    
    }
	
	
	/**
	 *获取折线图相关数据
	 */
	private List<Map<String, Object>> getLineJsonData(String startDate, String endDate) {

		List<Map<String, Object>> listMaps = new ArrayList<>();
		
		// Without a user id no request is made.
		if(userid == 0) return null;
		String jsonString = VeldeLiaWebServiceUtil.getChartData(token, userid, devId, startDate, endDate); 
		System.out.println("-----jsonString-------"+jsonString);
		if(jsonString != null && !"".equals(jsonString)) {
			try {
				JSONObject job = new JSONObject(jsonString); 
				// "data" holds one entry per day, each with a "j_data" array of points; all points
				// are flattened into one list in order.
				JSONArray jArray = job.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) { 
					JSONObject everyDayDataJson = new JSONObject(jArray.getString(i));
					
					JSONArray jArrayDataData = everyDayDataJson.getJSONArray("j_data");
					
					for(int j=0;j<jArrayDataData.length();j++) {
						JSONObject everyCircleJson = new JSONObject(jArrayDataData.getString(j));
						Map<String, Object> map = new HashMap<>();
												
						// getInt coerces numeric values, so a value of 12.7 is stored as 12.
						map.put("value", everyCircleJson.getInt("value"));
						map.put("time", everyCircleJson.getString("time"));
						
						listMaps.add(map);	
					}
				}
				}catch(JSONException e) {
				e.printStackTrace();
			}
			return listMaps;
		}else {
				System.out.println("jsonString 为空");
			return null;
		}	
	}
	

	/**
	 *修改circle with  list
	*/	

	public void refreshAboveFragments() {
		// fragCircle was created as a FragmentCircle in initFragments, which makes this cast hold.
		FragmentCircle fc = (FragmentCircle)fragCircle;
		fc.setData(listMaps, 1);
	}
	
	/**
	 *刷新折线图表
	 */
	public void refreshBelowFragments() {
		FragmentLineChart fc = (FragmentLineChart)fragChart;
		fc.setData(0, chartListMaps, 0);	
	}
	
	
	/**
	 * 初始化Fragment
	 * 上半部分为circle，下半部分为linechart
	 */
	private void initFragments() {
		fragManger = this.getSupportFragmentManager();
		fragTransaction = fragManger.beginTransaction();
		
		fragCircle = FragmentCircle.newInstance(15, this, name);
		fragChart = FragmentLineChart.newInstance(this, 15, name);
		
	    fragTransaction.add(R.id.circle_above_fl_container, fragCircle);
	    fragTransaction.add(R.id.chart_below_fl_container, fragChart);
	    // Both fragments are added in one transaction; message 81 or 82 later calls setData on
	    // these same instances.
	    fragTransaction.commit();
	}

	
	/*******************************************************************************
	 * popup部分，展开后点击事件
	 */
	private void initPopup() {
		
		// position is the item's index in addAction order: 0 for the readings table, 1 for
		// history, matching the switch in createPopupListDialog.
		popup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				
				createPopupListDialog(item, position);			
			}
		});

		//添加标题栏弹窗菜单项
		popup.addAction(new ActionItem(this, "检测值(表)"));
		popup.addAction(new ActionItem(this, "历史数据"));
	}
	
	/**
	 * 生成AlterDialog
	 */
	public void createPopupListDialog (ActionItem item, int position) {
		AlertDialog.Builder popupDialog = new AlertDialog.Builder(this);
		// Any position other than 0 or 1 shows an empty dialog.
		switch(position) {
		case 0: {
			//显示设备输出信息列表
			if(listMaps == null) {
				toastStr = "暂无数据...";
				handler.sendEmptyMessage(49);
				return;
			}
			
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.dev_output_device_info_list, null); 
            popupDialog.setView(view);
            popupDialog.setTitle("设备输出信息");
            listView = (ListView)view.findViewById(R.id.lv_frag_line_chart_myDeviceInfoList);
            listviewAdapter = new MyListViewAdapter(this, listMaps, holder);
     		listView.setAdapter(listviewAdapter);
     		listviewAdapter.notifyDataSetChanged();
			break;
		}
		
		case 1: {
			
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.dev_output_date_picker_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_sensor_value_history);
	        
			popupDialog.setView(view);
	        
			popupDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			//设置年月日
            			TimeUtil.day = datePicker.getDayOfMonth();
            			TimeUtil.month = datePicker.getMonth();
            			TimeUtil.year = datePicker.getYear();
            			
            			final String dayStr = TimeUtil.getStandardDayStr();   
            			
            			dialog.dismiss();
            			
            			new Thread() {
	                		public void run() {
			            				
	                			// Stops repeated confirmations from starting overlapping history
	                			// requests.
	                			if(isPopGettingHistoryData) {
	                				toastStr = "正在获取数据...请稍等...";
	                				handler.sendEmptyMessage(49);
	                				return;
	                			}else {
	                				isPopGettingHistoryData = true;		
	                			}
			            							            			
	                			// Start and end are the same day, so the chart shows one day.
	                			chartListMaps = getLineJsonData(dayStr, dayStr);
	                			// Cleared before the null check, so a failed fetch does not block
	                			// later requests.
	                			isPopGettingHistoryData = false;
			            			
	                			// On failure the chart keeps its old data and no toast is shown.
	                			if(chartListMaps == null) return;

	                			//更新折线图
			    	    		handler.sendEmptyMessage(82);	
	                			}
	                		}.start();
            		
            		}
            	});
            
			
			break;
		}
		default: {
			break;
		}
		}
		
		// Reached for position 0 only when readings exist, because the no-data case returns
		// earlier.
		AlertDialog dialog = popupDialog.create();
		dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}
	
	/***
	 * 按键点击事件
	 * 定义一个内部类，实现同一个onclick方法
	 */
	class MyOnclickListener implements View.OnClickListener {
		public void onClick(View view) {			
			int id = view.getId();
			switch(id) {
			case R.id.header_btn_right_func: {
				popup.show(view);
				break;
			}
			// Falls through into default, which only breaks, so nothing extra runs.
			case R.id.dev_output_mid_refresh_single: {
				refreshDevOutput();
			}
			default: {
				break;
			}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_output_activity_main_single);
		LinearLayout ll_valve = (LinearLayout)findViewById(R.id.ll_middle_part_valve_container);
		// The valve row with its toggle button is hidden on this page.
		ll_valve.setVisibility(View.GONE);
		
		//重要，一定要先于initTitleView
		myListener = new MyOnclickListener();
		//重要，一定要先于以下内容
        getIntentData();
        initTitleView();
        
		// Must exist before initPopup adds items and before the title button can be tapped, since
		// the listener calls popup.show.
		popup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initPopup();       
        
		this.initMiddlePart();

		initFragments();
		//----------------------------------------------------------------------------
		//设置初始的circle显示内容
		//设置初始chart显示
		new Thread() {
			public void run() {
				listMaps = getDeviceInfoFromJsonData();
    			
    			if(listMaps == null) return;

    			//更新circle
    			handler.sendEmptyMessage(81);
			}
		}.start();
		// 设置当前日期的chart,折线图表
		//默认为当天
		final String curDate = TimeUtil.getCurrentDate();
		new Thread() {
    		public void run() {
    			
    			chartListMaps = getLineJsonData(curDate, curDate);  
    			if(chartListMaps == null)   return;

    			handler.sendEmptyMessage(82);	
    		}
    	}.start();
	}
	
}
