/*
 * Shows a Baidu map, tracks the device's own position and, on request, adds markers for nearby
 * points that open an info window when tapped. onCreate registers a broadcast receiver, sets up
 * the map and starts a location client whose listener feeds each fix into the map.
 * getBaiduMapNearby clears the map and adds a marker per point, keeping every icon in bdList so
 * onDestroy can recycle them. isFirstLoc is shared between the location listener and the receiver:
 * the listener recentres on the first fix and clears it, and the receiver can set it again.
 */
package com.veldelia.android.locate_intent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.veldelia.android.activity.R;
import com.veldelia.android.locate_intent.bean.DeviceInfoBean;
import com.veldelia.android.locate_intent.bean.PointBean;

import java.util.ArrayList;
import java.util.List;

public class LocateIntentActivity extends Activity{
	
	private MapView mView = null;
	private BaiduMap bMap = null;
	private UiSettings uiSettings = null;
	private LocationClient mLocClient;
	/**
	 * Defaults to true; the receiver also defaults it to true when its intent carries no
	 * "isFirstLoc" extra.
	 */
	boolean isFirstLoc = true;
	private InfoWindow infoWindow=null;
	/**
	 * Every icon created in getPointsList is added here and only released in onDestroy; clearing
	 * the map does not empty it, so each search adds three more entries.
	 */
	private List<BitmapDescriptor> bdList = new ArrayList<BitmapDescriptor>();
	View info_view=null;
	
	locateReceiver receiver=null;
	
	List<PointBean> pointsNearBy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is initialised before the layout containing the
		// MapView is inflated.
		SDKInitializer.initialize(getApplicationContext()); //刚启动app需要调用的
		setContentView(R.layout.locate_intent);
		
		receiver=new locateReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.ei.baidumap.locate_receiver");
		// Registered for the single "com.ei.baidumap.locate_receiver" action and unregistered in
		// onDestroy, so it lives as long as the activity.
		registerReceiver(receiver, filter);
		
		initBaiduMap();   //先初始化百度地图
		locateMyPosition();  //定位我的位置
	}

	private void initBaiduMap() {
		mView = (MapView) findViewById(R.id.bmapView_locateIntent);
		bMap = mView.getMap();
		bMap.setMapType(1);
		uiSettings = bMap.getUiSettings();
		uiSettings.setZoomGesturesEnabled(true);          //开启手势缩放按钮
		uiSettings.setScrollGesturesEnabled(true);        //开启滑动手势
		uiSettings.setRotateGesturesEnabled(true);        //开启旋转手势
		uiSettings.setOverlookingGesturesEnabled(true);   //开启俯瞰的手势操作
		uiSettings.setCompassEnabled(true);
		// Sets the initial zoom level to 8 before any location fix arrives.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(8.0f);
		bMap.setMapStatus(msu);
	}
	
	/**
	 * Rebuilds pointsNearBy from a fixed list of three coordinates on every call. getX is later
	 * used as latitude and getY as longitude.
	 */
	private void getPointsFromServer(){
		pointsNearBy=new ArrayList<PointBean>();	
	    pointsNearBy.add(new PointBean(32.874274, 117.316814));
	    pointsNearBy.add(new PointBean(33.874274, 118.316814));
	    pointsNearBy.add(new PointBean(34.874274, 117.316814));
	}
	/**
	 * Returns the same fixed details for every marker, building a new bean on each call.
	 */
	private DeviceInfoBean getDetailFromServer(){
		DeviceInfoBean detail_info=new DeviceInfoBean();
	    detail_info.setName("样例单位");
	    detail_info.setTelephone("400-0000000");
	    detail_info.setAddress("样例市样例区样例路1号");
	    detail_info.setInfo_detail("样例单位的简介信息。");
	    return detail_info;
	}
	
	//显示附近设备信息
	private void getPointsList(){
		getPointsFromServer();
		if (pointsNearBy!=null||pointsNearBy.size()>0) {
			// Adds one marker per point, each with its own new icon. The returned Marker is not
			// kept, so markers can only be reached through the map and its click listener.
			for (int i = 0; i < pointsNearBy.size(); i++) {
				PointBean point=pointsNearBy.get(i);
			    double x = point.getX();
			    double y = point.getY();
			    //图标
			    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_back);
			    //定性
			    LatLng lalg = new LatLng(x, y);
			    OverlayOptions oo = new MarkerOptions().position(lalg).icon(bd);
			    Marker marker = (Marker)bMap.addOverlay(oo);
			    
				bdList.add(bd);
			}	
		}else {
			Toast.makeText(getApplicationContext(), "附近没有您要寻找的设备", Toast.LENGTH_LONG).show();
		}
		// Installs the marker click listener after the markers are added; it runs again on every
		// search.
		displayDetailInfo();
	}
	
	private void getView(){
		info_view=LayoutInflater.from(this).inflate(R.layout.locate_intent_info, null);
	}
	
	//添加点标记,并处理标记的详细信息显示问题
	private void displayDetailInfo(){
		   //设置marker点点击的响应事件
		bMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
	 	
		      @Override
		      public boolean onMarkerClick(Marker marker) {
		    	  DeviceInfoBean detail_info=getDetailFromServer();
		    	  
		    	  //点击后刷新地图中心到设备的图标位置
		    	    LatLng p=marker.getPosition();
		    	    // Centres the map 0.0001 degrees of longitude east of the tapped marker,
		    	    // keeping the marker's latitude.
		    	    LatLng  p2=new LatLng(p.latitude,p.longitude+0.0001);
					MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(p2);
					bMap.animateMapStatus(u);
		    	  //获取全部的扩展信息
				  getView();
				  //获取各个文本，设置信息		    	
		    	  TextView tView_name=(TextView) info_view.findViewById(R.id.info_intent_name);
		    	  tView_name.setText(detail_info.getName());
		    	  TextView tView_telephone=(TextView) info_view.findViewById(R.id.info_intent_telephone);
		    	  tView_telephone.setText(detail_info.getTelephone());
		    	  TextView tView_address=(TextView)info_view.findViewById(R.id.info_intent_address);
		    	  tView_address.setText(detail_info.getAddress());
		    	  TextView tView_detail=(TextView)info_view.findViewById(R.id.info_intent_detail);
		    	  tView_detail.setText(detail_info.getInfo_detail());
		          LatLng ll = marker.getPosition();
		          // The window uses a freshly inflated view on each click and is anchored at the
		          // marker's position with a y offset of -100.
		          infoWindow = new InfoWindow(info_view, ll, -100);
		          bMap.showInfoWindow(infoWindow);
		          // Returning true marks the click as handled.
		          return true;
		    }
		  });
	}
	

	//清除全部标记
	public void clearBaiduMapNearby(View view){
		bMap.clear();
	}
	//地图查询
	public void getBaiduMapNearby(View view){
		// Removes earlier overlays first, so a repeated search does not stack duplicate markers on
		// the same points.
		clearBaiduMapNearby(null);
	    getPointsList();
	}
	
	//返回homeActivity
	public void baidumapBack(View view){
		finish();
	}
	//关闭InfoWindow
	public void closeInfoWin(View view){
		bMap.hideInfoWindow();
	}
	
	
	@Override
	protected void onPause() {
		// Forwards the activity lifecycle to the MapView so the map pauses and resumes with the
		// screen.
		mView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the icons, unregisters the receiver and stops location updates before the
		// MapView itself is destroyed.
		for (int j = 0; j < bdList.size(); j++) {
			bdList.get(j).recycle();
		}
		bdList = null;
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		bMap.setMyLocationEnabled(false);
		if (mLocClient != null)
			mLocClient.stop();
		mView.onDestroy();
		mView = null;
		super.onDestroy();
	}

	/**
	 * 定位我的位置
	 */
	private void locateMyPosition(){
		MyLocationConfiguration.LocationMode mCurrentMode;
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		bMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		MyLocationListenner myListener = new MyLocationListenner();
		  //注册监听函数
		mLocClient.registerLocationListener(myListener);
		//设置SDK的定位相关参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms in bd09ll coordinates, so the listener runs repeatedly
		// rather than once.
		option.setScanSpan(1000);
		//代码将option参数传递给定位SDK，其中option参数中未设置的，都将沿用默认值。
		mLocClient.setLocOption(option);
		//开始定位
		mLocClient.start();
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || bMap == null)
				return;
			// Accuracy comes from the fix radius, but direction is fixed at 100 instead of being
			// read from the location.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			bMap.setMyLocationData(locData);
			// Only the first fix after the flag is set moves the camera; later fixes update just
			// the position marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				bMap.animateMapStatus(u);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	public class locateReceiver extends BroadcastReceiver{
		public locateReceiver(){
			
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ei.baidumap.locate_receiver".equals(intent.getAction())) {
				// Lets a sender re-arm the first-fix recentring; the current flag value is printed
				// to standard output.
				isFirstLoc = intent.getBooleanExtra("isFirstLoc", true);
	            System.out.println(isFirstLoc);
			}
		}
	}
	
}
