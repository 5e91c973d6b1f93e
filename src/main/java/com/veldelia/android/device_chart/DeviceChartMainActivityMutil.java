/*
 * Shows one device's latest readings and a day's chart: three swipeable ring pages over a shared
 * line chart fragment, with a title bar holding a firmware upgrade button and a popup menu.
 * onCreate reads the device identity from the launching intent and the login from
 * SharedPreferences, builds the views, then starts two worker threads: one fills listMaps from the
 * device info service, the other fills the three chartListMaps_* series for today. Worker threads
 * never touch views; they set fields such as toastStr and textRefresh and post empty messages
 * whose codes the handler turns into UI work. currentItem, set by page changes, decides which ring
 * and which series each refresh targets.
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
import android.support.v4.view.ViewPager;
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
import com.veldelia.android.device_chart.adapter.MyPagerAdapter;
import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.veldelia.android.device_chart.fragment.FragmentLineChart;
import com.veldelia.android.device_chart.popup.ActionItem;
import com.veldelia.android.device_chart.popup.TitlePopup;
import com.veldelia.android.device_chart.util.TimeUtil;
import com.veldelia.android.device_chart.util.ViewHolder;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceChartMainActivityMutil extends FragmentActivity implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Routes clicks by view id from the three views it is attached to: the refresh icon starts
	 * refreshDevOutput, the menu icon shows the popup, and the left header button asks the service
	 * to prepare an upgrade.
	 */
	class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dev_output_mid_refresh_multi:
				refreshDevOutput();
				break;
			case R.id.header_btn_right_func:
				popup.show(v);
				break;
			case R.id.header_btn_left:
				// The call is made directly in the click handler, and only a return of 1 opens the
				// upgrade screen; any other value shows the failure toast.
				if(1 == VeldeLiaWebServiceUtil.upDevice(token, mac,devId,name)){
					Intent intent = new Intent(DeviceChartMainActivityMutil.this,VeldeliaFirmWareUp.class);
					Bundle bundle = new Bundle();
					bundle.putString("mac", mac);
					bundle.putString("devId", devId);
					bundle.putString("name", name);
					intent.putExtras(bundle);
					// Request code 17 is what onActivityResult checks, together with result code
					// 18, to hide the upgrade button after a finished upgrade.
					startActivityForResult(intent,17);
				}
				else
					Toast.makeText(DeviceChartMainActivityMutil.this, "升级失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	}
	/**
	 * Index of the dot last highlighted, so onPageSelected can reset it before marking the new
	 * one; starts at 0 because initFragments focuses dot 0.
	 */
	private int oldPosition=0;
	ViewPager mViewPager;
	FragmentManager fragManger;
	FragmentTransaction fragTransaction;
	MyPagerAdapter pagerAdapter;
	private MyListViewAdapter listviewAdapter;  //设备输出信息列表
	private TitlePopup popup;
	/**
	 * Stays 0 when the preferences hold no user id, and getLineJsonData treats 0 as no user and
	 * clears all chart series.
	 */
	private Long userid = 0l;
	private String token;
	private String devId = null;
	private String mac = null;
	private String name = null;
	private String fwVer = null;
	private String latestVer = null;
	
	private ImageView popupFuncBtn = null;
	private Button btnLeft;
	private Button btnRight;
	private TextView tv_Info;

	private int currentTempuratureValue;
	private int currentHumidityValue;
	private double currentDetectionValue;
	
	/**
	 * Latest readings, one map per row with keys pTime, pDevStatus, pDataType and pDataValue; null
	 * until a fetch returns rows, and set back to null by a fetch that finds none. Written by
	 * worker threads, read on the main thread by the rings and the list dialog.
	 */
	private List<Map<String,Object>> listMaps = null;
	private ListView listView = null;
	private MyOnclickListener myListener;
	/*刷新相关*/
	ViewHolder holder = new ViewHolder();
	/**
	 * Rotation loaded in initMiddlePart and played on the refresh icon between handler messages 65
	 * and 66.
	 */
	private Animation anim;
	
	private Fragment fragChart;
	/*准备数据*/
	private List<Map<String,Object>> chartListMaps_j = null;
	/**
	 * The three series are replaced together only at the end of a successful getLineJsonData
	 * parse; page 0 charts the _w list, page 1 the _s list and page 2 the _j list.
	 */
	private List<Map<String,Object>> chartListMaps_w = null;
	private List<Map<String,Object>> chartListMaps_s = null;
	
	/*参与动态定位选项*/
	private int currentItem;
	/**
	 * One flag per page: the first setData call a page's ring gets from onPageSelected passes 1,
	 * every later one passes 0.
	 */
	private boolean isFirstVisitPage_0 = true;
	private boolean isFirstVisitPage_1 = true;
	private boolean isFirstVisitPage_2 = true;
	
	/*读取历史数据*/
	private boolean isPopGettingHistoryData = false;
	
	/*刷新数据*/
	private boolean isRefreshing = false;
	/**
	 * Handler installed before onCreate replaced it; uncaughtException forwards to it and
	 * onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/*Handler传递数据*/
	private String toastStr = "";
	/**
	 * Text for message 67; like toastStr it must be set before the message is sent, because the
	 * messages carry no data and the handler reads the field when it runs.
	 */
	private String textRefresh = "";
	
	/**
	 * Runs on the main thread and maps codes to UI work: 49 toasts toastStr, 65 starts and 66
	 * stops the refresh spin, 67 shows textRefresh, 81 redraws the selected page's ring, 82
	 * redraws the chart.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 49:
				Toast.makeText(DeviceChartMainActivityMutil.this, toastStr, Toast.LENGTH_SHORT).show();
				break;
			case 65:
				holder.refreshDevOutputBtn.startAnimation(anim);
				break;
			case 66:
				holder.refreshDevOutputBtn.clearAnimation();
				break;
			case 67:
				holder.refreshDevOutputTime.setText("刷新: "+textRefresh);
				break;
			case 81:    //刷新 数据
				refreshAboveFragments();
				break;
			case 82:    //刷新 曲线
				refreshBelowFragments();
				break;
			}
			
		}
	};
	
	/*标签点*/
	private ArrayList<View> dots;
	/**
	 * Requires the launching intent to carry extras, and fwVer must be non-null because
	 * initTitleView calls equals on it. User id and token come from the private config
	 * preferences, defaulting to 0 and an empty string.
	 */
	private void getIntentData(){
		Bundle extras = getIntent().getExtras();
		devId = extras.getString("devId");
		mac = extras.getString("mac");
		name = extras.getString("name");
		fwVer = extras.getString("fwVer");
		latestVer = extras.getString("latestVer");
		
		/*找到userid,token*/
		SharedPreferences config = getApplicationContext().getSharedPreferences("config",MODE_PRIVATE);
		userid = config.getLong("userid", 0);
		token = config.getString("token", "");
	}

	/**
	 * Swaps the plain right button for the popup menu icon and hides the upgrade button when the
	 * installed firmware version equals the latest one. myListener must already exist, or both
	 * buttons get a null listener.
	 */
	private void initTitleView(){
		
		btnRight = (Button) findViewById(R.id.header_btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		
		popupFuncBtn = (ImageView) findViewById(R.id.header_btn_right_func);
		popupFuncBtn.setVisibility(View.VISIBLE);
		
		btnLeft = (Button) findViewById(R.id.header_btn_left);
		btnLeft.setText("升级固件");
		if(fwVer.equals(latestVer)){
			btnLeft.setVisibility(View.GONE);
		}
		tv_Info = (TextView) findViewById(R.id.header_text);
		tv_Info.setText("设备信息");
		btnLeft.setOnClickListener(myListener);
		popupFuncBtn.setOnClickListener(myListener);
	}
	
	/**
	 * Blocks on the web service, so here it is only called from worker threads. Returns null for a
	 * null response or an exactly empty Table, otherwise one map per row; a JSONException ends
	 * parsing and returns the rows built so far, possibly none. It also updates
	 * currentTempuratureValue and currentDetectionValue as it goes.
	 */
	private List<Map<String,Object>> getDeviceInfoFromJsonData(){
		List<Map<String,Object>> myList = new ArrayList<Map<String,Object>>();
		Map<String,Object> listItem = new HashMap<String,Object>();
		String jsonString = VeldeLiaWebServiceUtil.getDevInfoFromServer(token, devId);
		System.out.println("设备输出数据："+jsonString);
		// Compared as exact text, so an empty table written with other spacing is parsed and
		// yields an empty list rather than null.
		if(jsonString == null || jsonString.equals("{\"Table\":[]}")){
			System.out.println("jsonString 为空");
			return null;
		}else{
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("Table");
			String dataType,dataValue;
			// Each element is read as a string and parsed again as an object. A dataValue that is
			// not a number makes Double.valueOf throw NumberFormatException, which the
			// JSONException catch does not handle.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject ob = new JSONObject(jsonArray.getString(i));
				listItem = new HashMap<String,Object>();
				dataType = ob.getString("dataType");
				dataValue = ob.getString("dataValue");
				listItem.put("pTime", ob.getString("time"));
				listItem.put("pDevStatus", ob.getString("devStatus"));
				listItem.put("pDataType", dataType);
				listItem.put("pDataValue", dataValue);
				// A temperature row is kept as a whole number; any other type goes into
				// currentDetectionValue. When types repeat, the last row wins.
				if("温度".equals(dataType)) currentTempuratureValue = Double.valueOf(dataValue).intValue();
				else {
					currentDetectionValue = Double.valueOf(dataValue);
				}
				myList.add(listItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myList;
		}
	}
	
	/**
	 * Order matters: the layout must be set before any findViewById, myListener must exist before
	 * initTitleView and initMiddlePart attach it, getIntentData must run before they read fwVer,
	 * devId and name, and popup must exist before initPopup fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_output_activity_main_mutil);
		// Uncaught exceptions from every thread come to uncaughtException below, which prints them
		// and hands them on to the handler that was set before.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		myListener = new MyOnclickListener();
		getIntentData();
		initTitleView();
		popup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initPopup();
		initMiddlePart();
		initFragments();
		
		/*开启线程刷新数据Lis*/
		new Thread(){
			// Sends 81 only when rows came back, so an empty or failed fetch leaves the rings as
			// they are.
			public void run() {
				listMaps = getDeviceInfoFromJsonData();
				if(null == listMaps)
					return;
				handler.sendEmptyMessage(81);
				
			}
			
		}.start();
		
		/*开启线程刷新曲线Chart*/
		final String curDate = TimeUtil.getCurrentDate();
		// Fetches today's chart data with the same date as start and end, so the range is a single
		// day.
		new Thread(){
			public void run() {
				getLineJsonData(curDate,curDate);
				// Only the gas series is tested: if it is null the chart is not redrawn, even when
				// the temperature or humidity series parsed.
				if(null == chartListMaps_j)
					return;
				handler.sendEmptyMessage(82);
			}
			
		}.start();
		
	}

	/**
	 * Fills the header labels from devId and name, prepares the refresh spin with a linear
	 * interpolator so it turns at an even speed, and shows the current time as the last refresh.
	 */
	public void initMiddlePart(){
		holder.pDevID = (TextView) findViewById(R.id.tv_frag_line_chart_tag_pDevID);
		holder.pDevType = (TextView) findViewById(R.id.tv_frag_line_chart_tag_pDevType);
		holder.pDevID.setText("编号: "+devId);
		holder.pDevType.setText("类型: "+name);
		anim = AnimationUtils.loadAnimation(this, R.anim.dev_out_put_refresh_rotation);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		holder.refreshDevOutputBtn = (ImageView) findViewById(R.id.dev_output_mid_refresh_multi);
		holder.refreshDevOutputBtn.setOnClickListener(myListener);
		holder.refreshDevOutputTime = (TextView) findViewById(R.id.tv_dev_output_mid_refresh_mutil);
		holder.refreshDevOutputTime.setText("刷新: "+TimeUtil.getCurrentTime());
	}
	
	
	/**
	 * Runs the whole refresh on a new thread: ask the device for fresh data, wait for it to
	 * upload, then read the readings again. A run takes about 13 seconds plus network time, and
	 * isRefreshing turns a second tap away with a toast meanwhile.
	 */
	public void refreshDevOutput(){
		new Thread(){
			public void run() {
				if(isRefreshing){
					toastStr = "正在刷新...请稍后";
					handler.sendEmptyMessage(49);
					return;
				}
				isRefreshing = true;
				handler.sendEmptyMessage(65);
				try {
					// Short pause after starting the spin, before the command is sent.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Codes 0 and -1 end the run early with their own toast; 1 and any other code go
				// on to the wait below.
				int code = VeldeLiaWebServiceUtil.getNewData(token, mac, devId, name);  //查询成功返回1
				if(1 == code){ 
					toastStr = "命令发送成功";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "等待探测器上传数据...";
					handler.sendEmptyMessage(67);
				}
				else if(0 == code){
					toastStr = "查询失败，请重试";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);
					isRefreshing = false;
					return;
				}
				else if(-1 == code){
					toastStr = "查询错误，请重试";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(66);
					textRefresh = "查询失败";
					handler.sendEmptyMessage(67);
					isRefreshing = false;
					return;
				}
				
				// Gives the device 12 seconds to upload before the readings are fetched again;
				// meanwhile the label shows the waiting text from message 67.
				try {
					Thread.sleep(12*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listMaps = getDeviceInfoFromJsonData();
				// A null result means the service returned no rows and is reported as an upload
				// failure; listMaps has already been overwritten with null, so the readings dialog
				// then shows no data.
				if(null == listMaps){
					toastStr = "控制器上传失败";
					handler.sendEmptyMessage(49);
					textRefresh = "控制器上传数据失败";
					handler.sendEmptyMessage(67);
				}else{
					toastStr = "刷新成功";
					handler.sendEmptyMessage(49);
					handler.sendEmptyMessage(81);
					textRefresh = TimeUtil.getCurrentTime();
					handler.sendEmptyMessage(67);
				}
			// Sent on both outcomes to stop the spin; then the flag is cleared so a new refresh
			// can start.
			handler.sendEmptyMessage(66);
			isRefreshing = false;
			}
		}.start();
	}
	
	
	/**
	 * Fills chartListMaps_w, _s and _j with maps of an int value and a string time. The response's
	 * data array holds three JSON strings in fixed order: 0 temperature, 1 humidity, 2 gas, and an
	 * empty string leaves that series null. No user or an empty response sets all three to null; a
	 * parse exception leaves them as they were.
	 */
	private void getLineJsonData(String startDate,String endDate){
		List<Map<String,Object>> listMaps_j = new ArrayList<Map<String,Object>>();    //可燃气
		List<Map<String,Object>> listMaps_w = new ArrayList<Map<String,Object>>();    //温度
		List<Map<String,Object>> listMaps_s = new ArrayList<Map<String,Object>>();    //湿度
		if(userid == 0){
			chartListMaps_j = null;
			chartListMaps_w = null;
			chartListMaps_s = null;
			return;
		}
		String jsonString = VeldeLiaWebServiceUtil.getChartData(token, userid, devId, startDate, endDate);
		if(jsonString==null || "".equals(jsonString)){
			System.out.println("jsonString 为空");
			chartListMaps_j = null;
			chartListMaps_w = null;
			chartListMaps_s = null;
			return;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray,jsonArray_w, jsonArray_s, jsonArray_j;
				int length_w = 0,length_s = 0,length_j = 0;  //个个数不一定相等
				JSONObject ob;
				int value;
				String time;
				Map<String,Object> listItem;
				jsonArray = jsonObject.getJSONArray("data");
				// The data array must have at least three entries; fewer makes getString throw and
				// all series keep their old values.
				String w_jsonString = jsonArray.getString(0);
				String s_jsonString = jsonArray.getString(1);
				String j_jsonString = jsonArray.getString(2);
				if(w_jsonString==null || "".equals(w_jsonString)){
					jsonArray_w = null;    //为空
					listMaps_w = null;
				}else{
					jsonObject = new JSONObject(w_jsonString);
					jsonArray_w = jsonObject.getJSONArray("w_data");
					length_w = jsonArray_w.length();
				}
				
				if(s_jsonString==null || "".equals(s_jsonString)){
					jsonArray_s = null;
					listMaps_s = null;
				}else{
					jsonObject = new JSONObject(s_jsonString);
					jsonArray_s = jsonObject.getJSONArray("s_data");
					length_s = jsonArray_s.length();
				}
				
				if(j_jsonString==null || "".equals(j_jsonString)){
					jsonArray_j = null;
					listMaps_j = null;
				}else{
					jsonObject = new JSONObject(j_jsonString);
					jsonArray_j = jsonObject.getJSONArray("j_data");
					length_j = jsonArray_j.length();
				}
				// The loop runs to the longest series and reads each one only while i is below its
				// own length. Example: lengths 5, 3 and 0 give 5; temperature rows are added for i
				// 0 to 4, humidity for 0 to 2 and gas never, so its null list is never touched.
				int length = length_w>=length_s?length_w:length_s;
				length = length>=length_j?length:length_j;
				for(int i=0;i<length;i++){
					if(i<length_w){
						ob = new JSONObject(jsonArray_w.getString(i));
						listItem = new HashMap<String,Object>();
						value = ob.getInt("value");
						time = ob.getString("time");
						listItem.put("value", value);
						listItem.put("time", time);
						listMaps_w.add(listItem);
					}if(i<length_s){
						ob = new JSONObject(jsonArray_s.getString(i));
						listItem = new HashMap<String,Object>();
						value = ob.getInt("value");
						time = ob.getString("time");
						listItem.put("value", value);
						listItem.put("time", time);
						listMaps_s.add(listItem);
					}if(i<length_j){
						ob = new JSONObject(jsonArray_j.getString(i));
						listItem = new HashMap<String,Object>();
						value = ob.getInt("value");
						time = ob.getString("time");
						listItem.put("value", value);
						listItem.put("time", time);
						listMaps_j.add(listItem);
					}
					
				}
				// Assigned only after every row parsed, so readers see either the old lists or the
				// complete new ones.
				chartListMaps_w = listMaps_w;
				chartListMaps_s = listMaps_s;
				chartListMaps_j = listMaps_j;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets up three page dots, the pager of ring fragments and the line chart fragment below it,
	 * then keeps dots, rings and chart in step with the selected page.
	 */
	private void initFragments(){
		/*dots*/
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		dots.add(findViewById(R.id.dot_3));
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		
		/*ViewPager*/
		mViewPager = (ViewPager) findViewById(R.id.vp);
		/*fragmentManager*/
		fragManger = getSupportFragmentManager();
		// A reading fetched before page 0 exists is shown once its view is made.
		fragManger.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				if (f == ViewHolder.fragCircle_0) ((FragmentCircle) f).setData(listMaps, 1);
			}
		}, false);
		pagerAdapter = new MyPagerAdapter(fragManger,this,dots.size(),name);
		mViewPager.setAdapter(pagerAdapter);
		
		/*deal with Lineline_chart fragment*/
		fragTransaction = fragManger.beginTransaction();
		// Added once; every later redraw calls setData on this same instance with the series the
		// selected page needs.
		fragChart = FragmentLineChart.newInstance(DeviceChartMainActivityMutil.this,10,name);
		fragTransaction.add(R.id.chart_below_fl_container, fragChart);
		fragTransaction.commit(); 
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			
			@Override
			public void onPageSelected(int position) {
				// Resets the previous dot before focusing the new one; oldPosition then remembers
				// it for the next change.
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
				currentItem = position;
				
				/*百分比圆环*/
				FragmentCircle fragCircle =null; 
				// The page 0 ring is updated on every page change while it exists, whatever page
				// is selected; the page 1 and page 2 rings only when their own page is selected.
				if(ViewHolder.fragCircle_0!=null){
					System.out.println("isFirstVisitPage_0:"+isFirstVisitPage_0);
					fragCircle = ViewHolder.fragCircle_0;
					if(isFirstVisitPage_0){
						fragCircle.setData(listMaps,1);
						isFirstVisitPage_0 = false;
					}
					else fragCircle.setData(listMaps,0);   
				}
				if(ViewHolder.fragCircle_1!=null && currentItem==1){
					System.out.println("isFirstVisitPage_1:"+isFirstVisitPage_1);
					fragCircle = ViewHolder.fragCircle_1;
					if(isFirstVisitPage_1){
						fragCircle.setData(listMaps,1);
						isFirstVisitPage_1 = false;
					}
					else fragCircle.setData(listMaps,0);
				}
				if(ViewHolder.fragCircle_2!=null && currentItem==2){
					System.out.println("isFirstVisitPage_2:"+isFirstVisitPage_2);
					fragCircle = ViewHolder.fragCircle_2;
					if(isFirstVisitPage_2){
						fragCircle.setData(listMaps,1);
						isFirstVisitPage_2 = false;
					}
					else fragCircle.setData(listMaps,0);
				}
				/*下方曲线图*/
				if(currentItem == 0){    //温度
					// setmDataCategory is a static call given the page index, made before setData
					// hands over that page's series; a null series is passed on as it is.
					FragmentLineChart.setmDataCategory(0);
					((FragmentLineChart)fragChart).setData(0, chartListMaps_w, 0);
				}
				else if(currentItem == 1){    //湿度
					FragmentLineChart.setmDataCategory(1);
					((FragmentLineChart)fragChart).setData(0, chartListMaps_s, 0);
				}else{    //可燃气
					FragmentLineChart.setmDataCategory(2);
					((FragmentLineChart)fragChart).setData(0, chartListMaps_j, 0);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Item order fixes the positions createPopupListDialog switches on: 0 for the readings table,
	 * 1 for the history date picker.
	 */
	private void initPopup(){
		popup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				createPopupListDialog(item,position);
			}
		});
	
		popup.addAction(new ActionItem(this,"检测值(表)"));
		popup.addAction(new ActionItem(this,"历史数据"));
	}

	/**
	 * Shows one of two dialogs, each closed by a touch outside. Position 0 lists listMaps, or only
	 * toasts when there are no readings yet; position 1 asks for a day and loads that day's chart
	 * data in the background.
	 */
	public void createPopupListDialog(final ActionItem item, int position) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(position){
		case 0:   //设备输出信息
			if(null == listMaps){
				toastStr = "暂无数据...";
				handler.sendEmptyMessage(49);
				return;
			}
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dev_output_device_info_list, null);
			builder.setView(dialogView);
			builder.setTitle("设备输出信息");
			listView = (ListView) dialogView.findViewById(R.id.lv_frag_line_chart_myDeviceInfoList);
			// The adapter gets the current listMaps, so the table shows the readings as they are
			// when the dialog opens.
			listviewAdapter = new MyListViewAdapter(this,listMaps,holder);
			listView.setAdapter(listviewAdapter);
			break;
		case 1:   //查看历史数据
			View dateView = LayoutInflater.from(this).inflate(R.layout.dev_output_date_picker_dialog, null);
			final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.dp_sensor_value_history);
			builder.setView(dateView);
			builder.setNeutralButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picked date goes into TimeUtil's static fields, which getStandardDayStr
					// then formats; the same day serves as start and end.
					TimeUtil.day = datePicker.getDayOfMonth();
					TimeUtil.month = datePicker.getMonth();
					TimeUtil.year = datePicker.getYear();
					final String dayStr = TimeUtil.getStandardDayStr();
					dialog.dismiss();
					new Thread(){
						public void run() {
							// A second confirm while a load runs only shows a toast. The loaded
							// day replaces the chart series, so later page changes also chart that
							// day rather than today.
							if(isPopGettingHistoryData){
								toastStr = "正在获取数据...请稍等...";
								handler.sendEmptyMessage(49);
								return;
							}
							isPopGettingHistoryData = true;
							getLineJsonData(dayStr,dayStr);
							isPopGettingHistoryData = false;
							// As in onCreate, only the gas series decides whether the chart is
							// redrawn.
							if(null == chartListMaps_j)
								return;
							handler.sendEmptyMessage(82);
						}
					}.start();
				}
			});
			break;
		}
		// Any other position would show an empty dialog, but initPopup adds only the two handled
		// items.
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/*刷新上方Fragment--百分比圆环*/
	public void refreshAboveFragments(){
		// Handles message 81: only the selected page's ring is updated, always with 1 as the
		// second argument, and nothing happens while that page's fragment is null.
		FragmentCircle fragCircle = null;
		if(currentItem==0) fragCircle = ViewHolder.fragCircle_0;
		else if(currentItem==1) fragCircle = ViewHolder.fragCircle_1;
					else fragCircle = ViewHolder.fragCircle_2;
		if(fragCircle!=null) fragCircle.setData(listMaps,1);
	}
	
	/*刷新下方Fragment--曲线图*/
	public void refreshBelowFragments(){
		// Handles message 82 with the same page-to-series choice as onPageSelected: page 0
		// temperature, 1 humidity, anything else gas.
		if(currentItem == 0){    //温度
			FragmentLineChart.setmDataCategory(0);
			((FragmentLineChart)fragChart).setData(0, chartListMaps_w, 0);
		}
		else if(currentItem == 1){    //湿度
			FragmentLineChart.setmDataCategory(1);
			((FragmentLineChart)fragChart).setData(0, chartListMaps_s, 0);
		}else{    //可燃气
			FragmentLineChart.setmDataCategory(2);
			((FragmentLineChart)fragChart).setData(0, chartListMaps_j, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The ring fragments are held in static fields, so they are cleared here to drop the
		// references to this activity's fragments.
		ViewHolder.fragCircle_0 = null;
		ViewHolder.fragCircle_1 = null;
		ViewHolder.fragCircle_2 = null;
		// Restores the previous handler only if this activity is still the installed one, so a
		// handler set later elsewhere stays in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 17 is the upgrade request started by the click listener; result 18 hides the upgrade
		// button.
		if(requestCode == 17 && resultCode == 18){   //升级跳转
			btnLeft.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Prints the thread id and stack trace, then passes the exception on; with no previous
		// handler nothing further happens here.
		System.out.println("异常捕获："+thread.getId());
		ex.printStackTrace();
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}
}
