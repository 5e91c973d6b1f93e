/*
 * Runs one device-provisioning session: it shows a progress ring, pushes the phone's Wi-Fi
 * credentials to a new device, registers the device with the server and stores it locally. For
 * most device types it holds a multicast lock and sends the credentials through FTC_Service; the
 * device answers through ftc_Listener, which queues message 1 so initDeviceListView replies on the
 * device socket, registers the device and then notifies it on port 8080. For the "6037型智能网关" type
 * it starts WifiService instead, and three broadcast receivers drive the rest: joining the
 * device's access point, a socket handshake that hands over the credentials, rejoining the home
 * network, and an mDNS search whose results elhandler registers. A background thread advances the
 * ring, and the shared flag continueRunning both stops that thread and cancels its failure
 * timeout, so every success path clears it.
 */
package com.veldelia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.search_device.WifiService;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.VeldeLiaWifiManager;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.view.CircleProgressView;
import com.belderix.ftc_service.FTC_Listener;
import com.belderix.ftc_service.FTC_Service;

import io.fogcloud.fog_mdns.api.MDNS;
import io.fogcloud.fog_mdns.helper.SearchDeviceCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports its outcome through setResult: 32 when the user cancels and 33 after the user confirms a
 * completed connection; leaving with Back sets no result.
 */
public class VeldeLiaConnection extends Activity implements View.OnClickListener {

	/**
	 * what codes handled by MyHandler; the codes 1 and 4 are used as literals by the success
	 * paths.
	 */
	private static final int CONNECTION_OFF = 0;
	private static final int MAKE_TOAST = 2;
	private static final int LOCATE_POSITION = 3;
	/**
	 * Port on the device's own address that receives the three-byte notice sent after a successful
	 * binding.
	 */
	private static final int PORK = 8080;
	/**
	 * Filled from the socket the device used for its FTC reply, so the later port-8080 connection
	 * reaches the same device.
	 */
	private InetAddress ipAddress;
	private String password;
	private String ssid;
	/**
	 * Passed to FTC_Service with the credentials; getWiFiManagerInstance overwrites it with the
	 * phone's current address the first time it runs.
	 */
	private int ipAddr;

	// 百度定位
	private void locateMyPosition() {

		// A new client is created on every call, and the listener only forwards the fix to
		// mHandlerLoc, which does the upload.
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myLocListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式为高精度
		option.setCoorType("bd09ll");
		// 设置返回的定位结果坐标系
		int span = 10 * 1000;
		// 10 * 1000 = 10000 ms, so the client would keep reporting every 10 s; mHandlerLoc stops
		// it after the first fix it handles.
		option.setScanSpan(span);
		// 设置发起定位请求的间隔
		option.setOpenGps(true);
		// 设置使用gps
		option.setLocationNotify(true);
		// 设置是否当GPS有效时输出GPS结果
		option.setIgnoreKillProcess(false);
		// 设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);
		// 设置是否忽略缓存异常
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		// 设置WiFi缓存有效期
		option.setEnableSimulateGps(false);
		// 设置是否需要过滤GPS仿真结果
		option.setIsNeedAddress(true);

		option.setIsNeedLocationDescribe(true);
		// 需要位置描述信息

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// 发起定位请求
	}

	// 百度定位监听类的实现
		class MyLocationListener extends BDAbstractLocationListener {

			/**
			 * Runs on the location library's callback; the coordinates are kept as strings in
			 * fields that mHandlerLoc reads afterwards.
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				// location就是返回的位置信息对象
				if (location == null)
					return;
				// 获取具体地址、纬度、经度信息,有多个字段
				xLatitude = String.valueOf(location.getLatitude());
				yLongitude = String.valueOf(location.getLongitude());
				float radius = location.getRadius();
				String addr = location.getAddrStr();
				String country = location.getCountry();
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();
				String street = location.getStreet();
				String locationDescribe = location.getLocationDescribe();
				System.out.println("xLatitude:" + xLatitude);
				System.out.println("yLongitude:" + yLongitude);
				System.out.println("radius:" + radius);
				System.out.println("addr:" + addr);
				System.out.println("country:" + country);
				System.out.println("province:" + province);
				System.out.println("city:" + city);
				System.out.println("district:" + district);
				System.out.println("street:" + street);
				System.out.println("locationDescribe:" + locationDescribe);
				// The upload is handed to mHandlerLoc rather than done here, so the Wi-Fi check,
				// preference writes and server call run in that handler.
				mHandlerLoc.sendEmptyMessage(LOCATE_POSITION);
			}
		}

	/**
	 * Instantiated in onCreate with the no-argument constructor, so messages are handled on the
	 * thread that created the activity, where the views may be touched.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}
		public MyHandler(Looper Looper) {
			super(Looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 连接成功
			case 1:
				// Sent by ftc_Listener once a device has replied; clearing continueRunning ends
				// the progress thread and stops the pending 20 s failure runnable from firing.
				continueRunning = false;
				isFindDeviceSuccessful = true;
				initDeviceListView();
				// The gateway type never acquires the multicast lock or starts FTC sending in
				// onCreate, so releasing here only applies to the other types; startType is
				// checked because currentType is overwritten later.
				if (!startType.equals("6037型智能网关")) {
					stopPacketData();
					multicastLock.release();
				}
				break;
				// 连接失败
			case CONNECTION_OFF:
				mWait.setText("连接失败，请重试");
				showPic(mConnFail);
				showButton(mAgain);
				stopPacketData();
				break;
			case MAKE_TOAST:
				Toast.makeText(VeldeLiaConnection.this, toastString, Toast.LENGTH_SHORT).show();
				break;
			case LOCATE_POSITION:
				locateMyPosition();
				break;
			// Sent by elhandler after an mDNS-found device was already registered there, so unlike
			// case 1 it does not call initDeviceListView.
			case 4:
				continueRunning = false;
				isFindDeviceSuccessful = true;
				if (!startType.equals("6037型智能网关")) {
					stopPacketData();
					multicastLock.release();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Singleton obtained in onCreate; sendPacketData starts it and stopPacketData stops it.
	 */
	private FTC_Service ftcService = null;
	private CircleProgressView mCircleBar;
	private Button mCancel;
	private Button mAgain;
	private Button mComplete;
	private ImageView mConnSucess;
	private ImageView mConnFail;
	private TextView mWait;
	private List<Map<String, String>> list;
	/**
	 * Set on every success path in MyHandler.
	 */
	private boolean isFindDeviceSuccessful = false;
	/**
	 * Read by the progress thread and its delayed runnable and cleared from listener, handler and
	 * click code on other threads; while true the ring keeps advancing and the failure message can
	 * fire.
	 */
	private boolean continueRunning = false;
	private MyHandler myHandler = null;
	private String position;
	private long userid;
	private String token = "";
	private String currentType = null;
	private String startType;
	private String mac = null;
	private VeldeliaDBHelper dbHelper;
	/**
	 * Device ID of the device being registered; getCurrentType clears it when the ID is all zeros.
	 */
	private String di = "";
	private ConnectReceiver connectReceiver = new ConnectReceiver();
	private WifiResultReceiver wifiResultReceiver = new WifiResultReceiver();
	private DeviceReceiver deviceReceiver = new DeviceReceiver();
	private VeldeLiaWifiManager mWifiManager = null;
	private String devAP = null;
	private String appsd = null;
	/**
	 * Static, so the lock held by one instance is the one any later instance sees; onDestroy
	 * releases it only if still held.
	 */
	private static WifiManager.MulticastLock multicastLock;
	private int count;
	private MDNS mdns;
	final  String host = System.getProperty("veldelia.device.host", "192.168.0.1");
	final  int port = Integer.getInteger("veldelia.device.port", 8088);
	private SocketAddress address = null;
	/**
	 * Service type passed to the mDNS search.
	 */
	private String _SERV_NAME="_easylink._tcp.local.";
	/**
	 * Message codes for elhandler; the shown callbacks only send _SD_F (search failure) and _SD_S
	 * (devices found).
	 */
	private final int _EL_S=1, _EL_F=2, _SD_S=3, _SD_F=4;

	/**
	 * Created in a field initializer with no looper argument, so it handles messages on the thread
	 * that builds the activity; the server registration in the device loop therefore runs inside
	 * handleMessage.
	 */
	Handler elhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case _SD_F:
					Log.i("_SD_F",msg.obj.toString());
					break;
				case _EL_S:
					Log.i("_EL_S",msg.obj.toString());
					break;
				case _EL_F:
					Log.i("_EL_F",msg.obj.toString());
				case _SD_S:
					Log.i("_SD_S",msg.obj.toString());
					try {
						// msg.obj is the device array's JSON text; each element holds at least
						// "MAC" and "DI", and each one is registered separately.
						JSONArray jsonA = new JSONArray(msg.obj.toString());
						for (int i=0;i<jsonA.length();i++){
							JSONObject jsonObject=new JSONObject(jsonA.getString(i));
							mac = jsonObject.getString("MAC");
							di=jsonObject.getString("DI");
							// getCurrentType can reset di to an empty string when the ID is all
							// zeros, so di is read after this call.
							currentType = getCurrentType(di);
							System.out.println("-------------------------");
							System.out.println(userid);
							System.out.println(di);
							System.out.println(currentType);
							System.out.println(position);
							System.out.println(mac);
							// Result 1 means added, 3 means the device belongs to another owner
							// (per the toast), anything else is a failure.
							int result = VeldeLiaWebServiceUtil.addEquipment(token, userid, di, currentType, position, mac);
							System.out.println(result);
							System.out.println("-------------------------");
							if (result == 1) {
								DeviceListInfoBean device = new DeviceListInfoBean();
								device.setUserId(String.valueOf(userid));
								device.setDevId(di);
								device.setDevType(currentType);
								device.setLocation(position);
								device.setMacAddr(mac);
								device.setIsOnline(0);
								device.setIsSound("NO");
								dbHelper = VeldeliaDBHelper.getInstance(MyApplication
										.getInstance());
								IDeviceInfoDao deviceInfoDao = new DeviceInfoDaoImpl(
										dbHelper);
								// Deleting the same user/device pair first keeps repeated
								// registrations from leaving duplicate rows.
								deviceInfoDao.deleteAlreadyExist(device.getUserId(),
										device.getDevId());
								deviceInfoDao.insert(device);
							} else if (result == 3) {
								toastString = "设备已被添加，需所有者删除后才能添加";
								myHandler.sendEmptyMessage(MAKE_TOAST);
							} else {
								toastString = "添加失败";
								myHandler.sendEmptyMessage(MAKE_TOAST);
							}
							// 进度置满，延时显示连接成功
							Message ms = new Message();
							ms.what = 4;
							continueRunning = false;
							mCircleBar.setProgressNotInUiThread(100);
							myHandler.postDelayed(new Runnable() {
								public void run() {
									mWait.setText("连接成功");
									showPic(mConnSucess);
									showButton(mComplete);
								}
							}, 2000);
							myHandler.sendMessage(ms);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntents must run before the currentType check below, because currentType is null
		// until the extras are read; initViews must run before showCircleBar, which uses
		// mCircleBar.
		super.onCreate(savedInstanceState);
		requestPermission();
		setContentView(R.layout.activity_veldelia_connection);

		// Taken here so the multicast lock can be created in the non-gateway branch.
		WifiManager wManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ftcService = FTC_Service.getInstence();
		address = new InetSocketAddress(this.host,this.port);
		mdns=new MDNS(this);
		myHandler = new MyHandler();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		initViews();
		setViewClickListeners();
		getIntents();

		// The gateway path asks WifiService (status 0) to start the Wi-Fi steps; other types lock
		// multicast and send credentials directly.
		if (currentType.equals("6037型智能网关")) {
			Intent i = new Intent(this, WifiService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("status", 0);
			i.putExtras(bundle);
			startService(i);
		} else {
			// 获取组播锁
			multicastLock = wManager.createMulticastLock("multicast.test");
			multicastLock.acquire();
			sendPacketData();
		}
		showCircleBar();
		// Each receiver handles one action; all three are unregistered in onDestroy.
		registerReceiver(connectReceiver, new IntentFilter(
				"com.androidwifi.conncetwifi"));
		registerReceiver(wifiResultReceiver, new IntentFilter(
				"com.androidwifi.result"));
		registerReceiver(deviceReceiver, new IntentFilter(
				"com.androidwifi.opensuccess"));
	}

	/**
	 * The thread sets progress 1 through 90 at one step per second. When progress reaches 90
	 * (after about 89 s) it posts a check that runs 20 s later, so about 109 s after start
	 * CONNECTION_OFF is sent if continueRunning is still true.
	 */
	private void showCircleBar() {
		continueRunning = true;
		Thread t = new Thread() {
			public void run() {
				int progress = 1;
				System.out.println("新启动线程：" + Thread.currentThread().getId());
				// Checked once per second, so clearing continueRunning stops the ring within about
				// a second.
				while (progress <= 90 && continueRunning == true) {
					mCircleBar.setProgressNotInUiThread(progress);
					progress++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					if (progress == 90) {
						// The runnable rechecks the flag when it fires, so a success during the 20
						// s wait cancels the failure.
						myHandler.postDelayed(new Runnable() {
							public void run() {
								if (continueRunning == true) {
									myHandler.sendEmptyMessage(CONNECTION_OFF);
								}
							}
						}, 20000);
					}
				}

				System.out.println("continueRunning:" + continueRunning);
			}
		};
		t.start();
		
	}

	/**
	 * Both callbacks forward through send2handler, so all results are handled in elhandler rather
	 * than on the mDNS library's thread.
	 */
	private void startMDNS(){
		mdns.startSearchDevices(_SERV_NAME, new SearchDeviceCallBack() {
			@Override
			public void onFailure(int statusCode, String result) {
				super.onFailure(statusCode, result);
				send2handler(_SD_F, result);
			}

			@Override
			public void onDevicesFind(int statusCode, JSONArray device) {
				super.onDevicesFind(statusCode, device);
				send2handler(_SD_S, device.toString());
			}
		});
	}

	/**
	 * Carries the result as a string in msg.obj; elhandler parses it.
	 */
	private void send2handler(int what, String obj){
		Message msg=new Message();
		msg.what=what;
		msg.obj=obj;
		elhandler.sendMessage(msg);
	}

	/**
	 * Called from onDestroy and back; the success callback only calls the default implementation.
	 */
	private void stopMDNS(){
		mdns.stopSearchDevices(new SearchDeviceCallBack(){
			@Override
			public void onSuccess(int statusCode, String result) {
				super.onSuccess(statusCode, result);
			}
		});

	}

	/**
	 * Status 2 asks WifiService to join a network; isDevAP is true when the target is the device's
	 * own access point and false when returning to the home network.
	 */
	private void connectWifi(String ssid, String password, boolean isDevAP){
		Intent i = new Intent(VeldeLiaConnection.this, WifiService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("status", 2);
		bundle.putString("ssid", ssid);
		bundle.putString("pass", password);
		bundle.putString("currentType",currentType);
		bundle.putBoolean("isDevAP",isDevAP);
		i.putExtras(bundle);
		startService(i);
	}

	private void setViewClickListeners() {
		mCancel.setOnClickListener(this);
		mAgain.setOnClickListener(this);
		mComplete.setOnClickListener(this);
	}

	/**
	 * The ring and the Cancel button start as the only visible picture and button.
	 */
	private void initViews() {
		mCircleBar = (CircleProgressView) findViewById(R.id.circleProgressbar);
		mWait = (TextView) findViewById(R.id.tv_wait);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mAgain=(Button)findViewById(R.id.btn_again);
		mComplete = (Button)findViewById(R.id.btn_complete);
		mConnSucess=(ImageView)findViewById(R.id.img_sucess);
		mConnFail=(ImageView)findViewById(R.id.img_fail);
		showPic(mCircleBar);
		showButton(mCancel);
	}
	/**
	 * Leaves exactly one of the three buttons visible; a button that is none of them changes
	 * nothing.
	 */
	private void showButton(Button button) {
		if (button.equals(mCancel)) {
			button.setVisibility(View.VISIBLE);
			mAgain.setVisibility(View.INVISIBLE);
			mComplete.setVisibility(View.INVISIBLE);
		}
		else if (button.equals(mAgain)) {
			mCancel.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
			mComplete.setVisibility(View.INVISIBLE);
		}
		else if (button.equals(mComplete)) {
			mCancel.setVisibility(View.INVISIBLE);
			mAgain.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Same pattern for the ring and the two result pictures; any other view changes nothing.
	 */
	private void showPic(View imageview) {
		if (imageview.equals(mCircleBar)) {
			imageview.setVisibility(View.VISIBLE);
			mConnSucess.setVisibility(View.INVISIBLE);
			mConnFail.setVisibility(View.INVISIBLE);
		}
		else if (imageview.equals(mConnSucess)) {
			mCircleBar.setVisibility(View.INVISIBLE);
			imageview.setVisibility(View.VISIBLE);		
			mConnFail.setVisibility(View.INVISIBLE);
		}
		else if (imageview.equals(mConnFail) ) {
			mCircleBar.setVisibility(View.INVISIBLE);
			mConnSucess.setVisibility(View.INVISIBLE);
			imageview.setVisibility(View.VISIBLE);		

		}
		
	}

	/**
	 * The extras come from the launching screen. A userid of 0 (the preference default) means no
	 * user, and initDeviceListView then skips server registration.
	 */
	private void getIntents() {		
		Bundle bundle = this.getIntent().getExtras();
		 ssid =  bundle.getString("ssid");
		 password =  bundle.getString("wifipsd");
		 ipAddr = bundle.getInt("ipAddr");
		 position = bundle.getString("position");
		 currentType = bundle.getString("currentType");
		 // startType keeps the launch type because currentType is later replaced by the type
		 // derived from the device ID.
		 startType = currentType;
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		userid = settings.getLong("userid", 0);
		token = settings.getString("token", "");
		devAP = settings.getString("devap", "");
		appsd = settings.getString("ap_psd", "");
	}
	
	/**
	 * Keeps the screen on while sending; the device's reply arrives in ftc_Listener.
	 */
	private void sendPacketData() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ftcService.transmitSettings(ssid, password, ipAddr, ftc_Listener);
	}

	/**
	 * Handles the first key the device map's iterator returns; keys are MAC addresses and values
	 * the device's JSON, both stored by ftc_Listener.
	 */
	private void initDeviceListView() {
		list = new ArrayList<Map<String, String>>();
		list = getData();
		final String deviceKeyString = list.get(0).get("device_name")
				.toString();
		String deviceJsonString = VeldeLiaConstants.findedDevicesList
				.get(deviceKeyString);
		try {
			JSONObject deviceJson = new JSONObject(
					deviceJsonString);
			// A JSON error only prints a trace and leaves di unchanged, so registration below can
			// still use an older di.
			di = deviceJson.getString("DI");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (deviceJsonString != null && !"".equals(deviceJsonString)) {

			// The device's request is still waiting on this socket; the reply is a minimal HTTP
			// 200 with a body "{ }" of 3 bytes matching Content-Length, after which both map
			// entries for the device are removed.
			new Thread(new Runnable() {
				public void run() {
					try {
						// 给设备回复HTTP应答
						Socket socket = VeldeLiaConstants.findedDevicesSocketList
								.get(deviceKeyString);
						if (socket != null) {
							ipAddress = socket.getInetAddress();
							OutputStream out = socket.getOutputStream();
							out.write(("HTTP/1.1 200 OK\r\n" +
									"Content-Type: application/json\r\n" +
									"Content-Length: " + 3 + "\r\n" +
									"Connection: keep-alive\r\n\r\n" + "{ }" + "")
									.getBytes());
							VeldeLiaConstants.findedDevicesSocketList
									.remove(deviceKeyString);
							VeldeLiaConstants.findedDevicesList
									.remove(deviceKeyString);
							out.close();
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();

			// The map key is the MAC, so it is reused as the device's MAC for registration.
			mac = deviceKeyString;
			currentType = getCurrentType(di);
			// Registration runs on its own thread because addEquipment is a blocking server call.
			if (userid != 0) {

				new Thread() {
					public void run() {

						int result = VeldeLiaWebServiceUtil.addEquipment(token,
								userid, di, currentType, position, mac);

                        if(result==1){
                            DeviceListInfoBean device = new DeviceListInfoBean();
                            device.setUserId(String.valueOf(userid));
                            device.setDevId(di);
                            device.setDevType(currentType);
                            device.setLocation(position);
                            device.setMacAddr(mac);
                            device.setIsOnline(0);
                            device.setIsSound("NO");
                            dbHelper = VeldeliaDBHelper.getInstance(MyApplication
                                    .getInstance());
                            IDeviceInfoDao deviceInfoDao = new DeviceInfoDaoImpl(
                                    dbHelper);
                            // Same delete-then-insert as in elhandler, keeping one row per user
                            // and device.
                            deviceInfoDao.deleteAlreadyExist(device.getUserId(),
                                    device.getDevId());
                            deviceInfoDao.insert(device);

                            //绑定成功后通知模块，有APP绑定
							Socket dectedSocket = new Socket();//获取连接
							try {
								if (!dectedSocket.isConnected()) {
									// Connects to the device's address from the reply socket on
									// port 8080 with a 5 s connect timeout and 5 s read timeout,
									// then sends three 0x3E bytes.
									InetSocketAddress isa = new InetSocketAddress(ipAddress, PORK);
									dectedSocket.connect(isa, 5000);
									dectedSocket.setSoTimeout(5000);
								}
								final byte [] user_defined=new byte[]{0x3E,0x3E,0x3E};
								InputStream input = dectedSocket.getInputStream();
								OutputStream os = dectedSocket.getOutputStream();
								os.write(user_defined);
								os.flush();
								os.close();
								input.close();
								dectedSocket.close();
							} catch (UnknownHostException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
                        }
                        else if(result==3)
                        {
                            // The toast is shown by MyHandler on its own thread, since this code
                            // runs on a worker thread.
                            toastString="设备已被添加，需所有者删除后才能添加";
                            myHandler.sendEmptyMessage(MAKE_TOAST);
                        }
                        else{
                            toastString="添加失败";
                            myHandler.sendEmptyMessage(MAKE_TOAST);
                        }
					}
				}.start();
			}
		}

	}
	
	/**
	 * Any exception from stopping is only printed so cancel, back and success handling continue.
	 */
	private void stopPacketData() {
		try {
			ftcService.stopTransmitting();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * onFTCfinished gets the device's open socket and its JSON; an empty string is ignored. The
	 * JSON and socket are both stored under the device's MAC so that initDeviceListView, triggered
	 * by message 1, can reply on that socket.
	 */
	private FTC_Listener ftc_Listener = new FTC_Listener() {

		@Override
		public void onFTCfinished(Socket socket, String deviceJsonString) {
			Log.e("====", "onFTCfinished()");
			if (!"".equals(deviceJsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(deviceJsonString);
					String deviceName = jsonObject.getString("MAC");
					VeldeLiaConstants.findedDevicesList.put(deviceName.toString(),
							deviceJsonString.toString());
					VeldeLiaConstants.findedDevicesSocketList.put(
							deviceName.toString(), socket);
					Message msg = new Message();
					msg.what = 1;
					// 进度置满并显示连接成功
					continueRunning = false;
					mCircleBar.setProgressNotInUiThread(100);
					// A zero delay still queues the UI update onto the handler's thread, since the
					// callback may arrive elsewhere.
					myHandler.postDelayed(new Runnable() {
						public void run() {
							mWait.setText("连接成功");
							showButton(mComplete);
						
						}
					}, 0);
					myHandler.sendMessage(msg);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		@Override
		public void isSmallMTU(int mtu) {
		}
	};

    /**
     * Written by the location listener and read by mHandlerLoc before uploading.
     */
    private String xLatitude = null;// 纬度
    private String yLongitude = null;// 经度
    private String bssid = null;
    private String assid = null;
    /**
     * Created in locateMyPosition and stopped by mHandlerLoc after one handled fix.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocListener = new MyLocationListener();

	private String toastString;
	/**
	 * Without Wi-Fi it only shows a toast and returns, leaving the location client running.
	 * Otherwise it reads the current BSSID and SSID, saves them to the "config" preferences and
	 * uploads them with the coordinates when both are non-empty, then stops the client.
	 */
	private Handler mHandlerLoc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VeldeLiaConnection.LOCATE_POSITION) {
				if (!getWiFiManagerInstance().isWifiConnected()) {
					Toast.makeText(getApplicationContext(), "wifi连接断开", Toast.LENGTH_SHORT).show();
					return;
				}
				bssid = getWiFiManagerInstance().getBaseSSID();
				assid = getWiFiManagerInstance().getCurrentSSID();
				System.out.println("bssid："+ bssid);
				System.out.println("ssid："+ assid);
				if (xLatitude != null && yLongitude != null && !"".equals(xLatitude) && !"".equals(yLongitude)) {
					// 保存wifi信息
					SharedPreferences settings = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("bssid", bssid);
					editor.putString("ssid", assid);
					editor.commit();// 提交修改
					int result = VeldeLiaWebServiceUtil.sendPositionToServer(token, userid, xLatitude, yLongitude, bssid, assid);
					System.out.println("WiFi上传结果：" + result);
				}
				if (mLocationClient != null && mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
			}
		}
	};

	/**
	 * Creates the wrapper lazily on first use; as a side effect that first call replaces ipAddr
	 * with the phone's current address.
	 */
	public VeldeLiaWifiManager getWiFiManagerInstance() {
		if (mWifiManager == null) {
			mWifiManager = new VeldeLiaWifiManager(this);
			ipAddr = mWifiManager.getCurrentIpAddressConnectedInt();
		}
		return mWifiManager;
	}

	/**
	 * Maps the first two characters of the ID to a device type name, e.g. "05..." gives the
	 * propane detector and "10..." the gateway; an unknown prefix gives an empty string. The
	 * all-zero ID yields the repeater and also clears the di field. The ID must have at least two
	 * characters for substring.
	 */
	private String getCurrentType(String deviceId) {
		Log.d("deviceid", deviceId);

		String currentType = "依爱无线中继器";
		// 根据设备ID前两位判断设备类型

		if (deviceId.equals("000000000000")) {
			currentType = "依爱无线中继器";
			di = "";
		} else {
			switch (deviceId.toString().substring(0, 2)) {
			case "02":
				currentType = "依爱无线中继器";
				break;
			case "05":
				currentType = "丙烷气体探测器";
				break;
			case "03":
				currentType = "多功能感烟探测器";
				break;
			case "07":
				currentType = "一氧化碳气体探测器";
				break;
			case "06":
				currentType = "氢气气体探测器";
				break;
			case "04":
				currentType = "甲烷气体探测器";
				break;
			case "10":
				currentType = "6037型智能网关";
				break;
			default:
				currentType = "";
				break;
			}
		}
		return currentType;

	}

	/**
	 * Builds one map per device key, each holding the key under "device_name".
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();

		Iterator<Entry<String, String>> iter = VeldeLiaConstants.findedDevicesList
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map<String, String> map = new HashMap<String, String>();
			Map.Entry<String, String> entry = iter.next();
			map.put("device_name", entry.getKey());
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * The receivers registered in onCreate are removed here, and the mDNS search is stopped.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy()");
		super.onDestroy();
		if (wifiResultReceiver != null) {
			unregisterReceiver(wifiResultReceiver);
		}
		if (connectReceiver != null) {
			unregisterReceiver(connectReceiver);
		}
		if (deviceReceiver != null) {
			unregisterReceiver(deviceReceiver);
		}
		stopMDNS();
		// Back and a failed search leave the lock held; the other exits have released it.
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
	}

	/**
	 * Cancel stops sending, releases the lock for non-gateway types and returns 32. Again resets
	 * the ring and UI and repeats the start path chosen by startType. Complete shows the success
	 * picture and finishes with 33 after 2000 ms on a Timer thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			continueRunning = false;
			if (!startType.equals("6037型智能网关")) {
				stopPacketData();
				multicastLock.release();
			}
			setResult(32);
			finish();
			break;
		case R.id.btn_again:
			mCircleBar.setProgressNotInUiThread(0);
			showPic(mCircleBar);
			mWait.setText("连接中，请等待");
			showButton(mCancel);
			if (startType.equals("6037型智能网关")) {
				Intent i = new Intent(this, WifiService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("status", 0);
				i.putExtras(bundle);
				startService(i);
			} else {
				sendPacketData();
			}
			showCircleBar();
			break;
		case R.id.btn_complete:
			showPic(mConnSucess);
			mComplete.setVisibility(View.INVISIBLE);
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					setResult(33);
					finish();
				}
			};
			timer.schedule(task, 2000);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * For non-gateway types it stops sending and closes every socket still waiting in the device
	 * map before finishing.
	 */
	private void back() {
		if (!startType.equals("6037型智能网关")) {
			stopPacketData();
			clearAll();
		}
		finish();
		stopMDNS();
	}

	/**
	 * Writes "{}" to each pending device socket and closes it; an IOException on one socket does
	 * not stop the loop. Both maps are cleared so the next session starts empty.
	 */
	private void clearAll() {
		Iterator<Entry<String, Socket>> iterator = VeldeLiaConstants.findedDevicesSocketList
				.entrySet().iterator();
		while (iterator.hasNext()) {

			try {
				Socket socket = iterator.next().getValue();
				if (socket != null) {
					OutputStream writeToDevice = socket.getOutputStream();
					writeToDevice.write("{}".getBytes());
					writeToDevice.close();
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		VeldeLiaConstants.findedDevicesList.clear();
		VeldeLiaConstants.findedDevicesSocketList.clear();
	}

	private static int REQUEST_PERMISSION_CODES = 5;

	/**
	 * On API 23 and above, if any of the seven permissions is missing, all seven are requested.
	 * The request is asynchronous, so onCreate carries on without waiting for the answer.
	 */
	private void requestPermission() {
		{
			// android 6.0 权限申请
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
				int permission2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
				int permission3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE);
				int permission4 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
				int permission5 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_WIFI_STATE);
				int permission6 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
				int permission7 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_NETWORK_STATE);

				if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED ||
						permission4 != PackageManager.PERMISSION_GRANTED|| permission5 != PackageManager.PERMISSION_GRANTED|| permission6 != PackageManager.PERMISSION_GRANTED|| permission7 != PackageManager.PERMISSION_GRANTED) {

					this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE,
							android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, android.Manifest.permission
							.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CHANGE_NETWORK_STATE}, REQUEST_PERMISSION_CODES);
					return;
				}
			}
		}
	}

	/**
	 * Same port-8080 notice as the binding thread in initDeviceListView: connect with 5 s timeouts
	 * and send three 0x3E bytes.
	 */
	class MyThread extends Thread {
		public void run() {
			super.run();
			Socket devSocket = new Socket();//获取连接
			try {
				if (!devSocket.isConnected()) {
					InetSocketAddress isa = new InetSocketAddress(ipAddress, PORK);
					devSocket.connect(isa, 5000);
					devSocket.setSoTimeout(5000);
				}
				final byte [] user_defined=new byte[]{0x3E,0x3E,0x3E};
				InputStream input = devSocket.getInputStream();
				OutputStream os = devSocket.getOutputStream();
				os.write(user_defined);
				os.flush();
				os.close();
				input.close();
				devSocket.close();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * When the extra "find" is 1, joins the device's access point using the name and password from
	 * the broadcast, flagged as a device AP.
	 */
	public class ConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.androidwifi.conncetwifi")) {
				int docType = intent.getIntExtra("find",0);
				if(docType==1){
					String  dev_ap = intent.getStringExtra("devap");
					String ap_psd= intent.getStringExtra("ap_psd");
					connectWifi(dev_ap, ap_psd,true);
				}

			}
		}

	}

	/**
	 * Handles join results: rejoining the home network starts the mDNS search, while a successful
	 * join of another network starts the credential handshake in SendThread.
	 */
	public class WifiResultReceiver extends BroadcastReceiver {
		class SendThread extends Thread {
			@Override
			public void run() {
				// Waits 10 s after the join, then connects to host:port with 10 s connect and read
				// timeouts and sends three 0x3E bytes.
				Socket socket = new Socket();//获取连接
				InputStream input = null;
				OutputStream os = null;
				try {
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!socket.isConnected()) {
						InetSocketAddress isa = new InetSocketAddress(host, port);
						socket.connect(isa, 10000);
						socket.setSoTimeout(10000);
					}
					final byte [] user_defined=new byte[]{0x3E,0x3E,0x3E};
					byte [] b = new byte[3];
					byte [] returnif=new byte[50];
					input = socket.getInputStream();
					os = socket.getOutputStream();
					os.write(user_defined);
					input.read(b);
					// 设备返回三个0x15表示校验通过，再发送WiFi账号密码
					if (b[0] == 0x15 && b[1] == 0x15 && b[2] == 0x15) {
						Log.i("Connect","校验成功");
						// The credentials are sent as plain text in the form
						// "ssid:<ssid>,password:<password>".
						os.write(new String("ssid:" + ssid+ "," + "password:" + password).toString().getBytes());

						// The device answers with up to 50 bytes of JSON containing its MAC; after
						// that the phone rejoins the home network through connectWifi with isDevAP
						// false.
						input.read(returnif);
						JSONObject json = new JSONObject(new String(returnif));
						String mac = json.getString("MAC");
						Log.i("MAC",mac);
						connectWifi(ssid, password, false);

					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Streams and socket are closed here whether the handshake succeeded, timed
					// out or failed to parse.
					try {
						if (input != null) {
							input.close();
						}
						if (os != null) {
							os.flush();
							os.close();
						}
						if (!socket.isClosed()) {
							socket.close();
						}
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}


		@Override
		public void onReceive(Context context, Intent intent) {
			// When the joined SSID equals the home SSID, the mDNS search starts and the result
			// code is not checked. Otherwise -1 shows a failure toast and 1 a success toast (both
			// only for the gateway type), and 1 also starts the handshake.
			if (intent.getAction().equals("com.androidwifi.result")) {
				int result = intent.getIntExtra("result", 0);
				String connectedSsid = intent.getStringExtra("ssid");
				String currentType = intent.getStringExtra("currentType");
				if (connectedSsid.equals(ssid)) {
					startMDNS();
                    return;
                }

				if (result == -1) {
					if (currentType.equals("6037型智能网关")) {
						Toast.makeText(context, "链接" + connectedSsid + "失败", Toast.LENGTH_LONG).show();
					}
				} else if (result == 1) {
					if (currentType.equals("6037型智能网关")) {
						Toast.makeText(context, "已链接到" + connectedSsid, Toast.LENGTH_LONG).show();
					}
					Log.d("当前WiFi", connectedSsid);
                    new SendThread().start();
				}
			}
		}
	}

	/**
	 * Stores the "count" extra of each open-success broadcast in the count field, defaulting to 0.
	 */
	public class DeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.androidwifi.opensuccess")) {
				count = intent.getIntExtra("count", 0);
			}
		}

	}

}
