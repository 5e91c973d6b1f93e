/*
 * Shows one detector's latest smoke, temperature and humidity readings on a dial gauge, along with
 * status text, a background colour, the total run time and the unread alarm count. onCreate reads
 * the stored login values and the launching extras, builds the views, and starts worker threads
 * that call the web service. Those threads write their results into fields such as listMaps,
 * runTime and toastStr, then post a MyHandler message so the UI thread applies them.
 * refreshDialGuage turns the reading for the current tab into a step count and starts an
 * updateDialGuageThread to sweep the needle; removeThreads stops sweeps still running when the tab
 * changes. While the screen is resumed, push messages for this device bump the alarm count and
 * feed a new smoke value back through the same refresh path.
 */
package com.veldelia.android.device_output;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.device_output.activity.AlarmInfoActivity;
import com.veldelia.android.device_output.activity.DevSettingActivity;
import com.veldelia.android.device_output.activity.EnvirStatusActivity;
import com.veldelia.android.device_output.chart.chart.ChartMainActivity;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.device_output.util.ValveUtil;
import com.veldelia.android.device_output.util.ViewHolder;
import com.veldelia.android.device_output.util.WaitingDialogFinals;
import com.veldelia.android.device_output.util.WaitingDialogTool;
import com.veldelia.android.device_output.view.DialGuage;
import com.veldelia.android.device_output.view.RippleRound;
import com.veldelia.android.eipush.PushMsgReceiver;
import com.veldelia.android.individual.protrait.utils.ImageTools;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also installs itself as the process-wide uncaught exception handler and as a push
 * listener, so it must undo both in onDestroy and onPause.
 */
public class RepeaterSmoke extends FragmentActivity implements
		Thread.UncaughtExceptionHandler, PushMsgReceiver.onNewMessageListener {

	public final static String TAG = RepeaterSmoke.class.getSimpleName();
	private MyHandler handler;
	private MyOnclickListener myListener;

	/**
	 * Keys are "smokeThread", "tempThread" and "amsThread"; each refresh stores its newest sweep
	 * thread under the current page's key, replacing the previous reference.
	 */
	private HashMap<String, Thread> threadPoolMap; //线程池：用于防止两个子线程（温度值与浓度值读数）同时修改仪表
	
	private IDeviceInfoDao deviceDao;    //设备信息的数据库操作
	private VeldeliaDBHelper dbHelper;
	
	// 水波纹圆按钮
	private RippleRound rippleRound;
	/**
	 * What codes handled by MyHandler; worker threads post these instead of touching views
	 * directly.
	 */
	public static final int START_RIPPLE = 0x41; // 开始播放RippleRound动画
	public static final int STOP_RIPPLE = 0x42; // 停止播放RippleRound动画

	// 仪表盘
	private DialGuage dialGuage;
	/**
	 * Posted after new data lands in listMaps; MyHandler answers it by calling refreshDialGuage on
	 * the UI thread.
	 */
	public static final int REFRESH_DIAL_GUAGE = 0x21; // 刷新仪表盘

	private int detect;

	/**
	 * Posted by RunningTimeThread once runTime is set; the handler reads the field, so the field
	 * must be written before the message is sent.
	 */
	public static final int RUN_TIME_TEXT = 0x51; //刷新设备的累计运行时间
	/**
	 * Never null once RunningTimeThread has finished, because a blank server answer is replaced
	 * with a fixed message.
	 */
	private String runTime; //设备累计运行时间，用第二线程执行，先把数据放到请求查询，
							//然后通过Handler在UI线程中刷新

	private long userid = 0; // 用于联网查询仪表控制器数据的参数
	/**
	 * token comes from the "config" preferences; devId, mac, name and repeaterType come from the
	 * launching extras, and name holds the "devType" extra that managerCategory matches against
	 * detector names.
	 */
	private String token = null,
			devId = null, // 连接参数
			mac = null, name = null, // 展示给用户看的信息(设备名称和控制器mac地址)
			repeaterType = null; // 判断是否要显示3个tab按键

	/**
	 * Filled by worker threads and read on the UI thread; null when the server returned nothing,
	 * otherwise each map has the keys pTime, pDevStatus, pDataType and pDataValue.
	 */
	private List<Map<String, Object>> listMaps = null; // 设备信息（仪表盘上的数据）

	// 设备信息界面中的控件
	ViewHolder holder = new ViewHolder();

	/**
	 * toastStr must be assigned before this code is posted, because the handler reads the field
	 * when the message is processed, not when it is sent.
	 */
	public static final int MAKE_TOAST = 0x31; // 显示信息
	private String toastStr = ""; // 显示的信息

	// 当前显示仪表盘界面的状态:0浓度，1温度，3湿度
	private int currentPage = 0;
	/**
	 * While true, tapping the smoke tab skips the direct needle jump; initViews clears it through
	 * the initial performClick.
	 */
	private boolean isFirstAccess_smoke = true; // 是否第一次访问浓度
	/**
	 * Shared by the temperature and humidity tabs: whichever of the two is opened second finds it
	 * already false and jumps the needle from cached values.
	 */
	private boolean isFirstAccess_tempera = true; // 是否第一次访问温度

	// 数据参数
	private String detectSmokeVal, // 烟的浓度值数据
			detectTempeVal, // 温度值数据
			detectAmsVal;// 湿度值数据

	// 设备安装位置
	private String location = "";

	// 未读消息的条数
	private int iUnReadedMsg;

	// 是否正在刷新
	private boolean isRefreshing = false;

	/**
	 * Saved so uncaughtException can pass errors on, and so onDestroy can restore it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Get data from the last activity
	 */
	private void getIntentData() {
		// A missing userid reads as 0 and a missing token as an empty string, so later server
		// calls still run with those defaults.
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		this.userid = preferences.getLong("userid", 0);
		this.token = preferences.getString("token", "");

		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line fails.
		Bundle bundle = this.getIntent().getExtras();
		this.devId = bundle.getString("devId");
		this.mac = bundle.getString("mac");
		this.name = bundle.getString("devType");
		this.repeaterType = bundle.getString("repeaterType");
		
		//获取设备安装位置
		this.location = deviceDao.query(String.valueOf(userid), devId).getLocation();
	}

	/**
	 * 分析json数据返回Map列表
	 * 
	 * @return 控制器返回的设备信息
	 */
	private List<Map<String, Object>> getDeviceInfoFromJsonData() {
		// Makes a blocking network call, so it is only invoked from worker threads. It returns
		// null for no reply or an empty table, and otherwise a list with one map per table row.
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>(); // 装json中Table数据的列表
		Map<String, Object> jsonMap = new HashMap<String, Object>();

		// json
		String jsonData = VeldeLiaWebServiceUtil.getDevInfoFromServer(token,
				devId);

		// Only this exact text counts as empty; an empty table written with different spacing is
		// parsed instead and yields an empty, non-null list.
		if (jsonData == null || jsonData.equals("{\"Table\":[]}")) {
			System.out.println("jsonString 为空");
			return null;
		}

		System.out.println("-----json-----" + jsonData);

		/**
		 * 得到返回数据中的List[{
		 * "time":"","devStatus":"","dataType":"","dataValue":""},{
		 * "time":"","devStatus":"","dataType":"","dataValue":""},...{}]，
		 * 循环List分离各个花括号得到单个的Map( Map<String,Object> map;
		 * ArrayList<Map<String,Object>> lsit; list.get(i)得到的就是单个的花括号)
		 */
		JSONObject object;
		// A JSONException stops the loop, and the rows already added are still returned, so a bad
		// third row leaves a two-entry list.
		try {
			object = new JSONObject(jsonData);

			JSONArray jsonArray = object.getJSONArray("Table"); // 得到Table中的数据
			for (int i = 0; i < jsonArray.length(); i++) { // 循环取得Table中的数据
				// Each array element is read as text and parsed again as its own object, so every
				// row must be a JSON object.
				object = new JSONObject(jsonArray.getString(i));

				jsonMap = new HashMap<String, Object>();

				// getString throws if any of the four keys is missing, which ends parsing at that
				// row.
				String dataValue = object.getString("dataValue");

				jsonMap.put("pTime", object.getString("time")); // 时间
				jsonMap.put("pDevStatus", object.getString("devStatus")); // 设备状态
				jsonMap.put("pDataType", object.getString("dataType")); // 数值类型
				jsonMap.put("pDataValue", dataValue); // 最新数值

				returnList.add(jsonMap); // 将Map装入列表
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * 分析从服务器返回的设备信息，并储存在Map集合中，用于在仪表盘上显示
	 * 
	 * @return 存放了各种数据的键值对
	 */
	private Map<String, String> analyzingDeviceInfo() {
		// Picks values by their dataType label; when a label appears twice, the later row wins.
		// For example, rows 烟检测值 "12" and 温度 "25" give {smokeDet:"12", temperaDet:"25"} with no
		// amsDet. An empty listMaps gives an empty map, not null.
		Map<String, String> map = new HashMap<String, String>();

		if (listMaps == null) {
			return null;
		}

		for (int i = 0; i < listMaps.size(); i++) { // 循环List
			// 取出数值类型和对应的数值
			String dataType = listMaps.get(i).get("pDataType").toString();
			// Both values are dereferenced, so every row must carry pDataType and pDataValue,
			// which getDeviceInfoFromJsonData always puts.
			String dataValue = listMaps.get(i).get("pDataValue").toString();

			if ("烟检测值".equals(dataType)) {                  //初始仪表显示
				map.put("smokeDet", dataValue);
			}
			if ("温度".equals(dataType)) {
				map.put("temperaDet", dataValue);
			}
			
			if ("湿度".equals(dataType)) {
				map.put("amsDet", dataValue);
			}
		}
		return map;
	}

	/**
	 * 用最新的烟浓度值更新设备信息
	 */
	private void setDeviceInfo() {
		// Writes the pushed smoke value into every smoke row, so the next analyzingDeviceInfo
		// returns it instead of the older server value.
		if (listMaps == null) {
			return;
		}
		for (int i = 0; i < listMaps.size(); i++) {
			String dataType = listMaps.get(i).get("pDataType").toString();
			if ("烟检测值".equals(dataType)) {
				listMaps.get(i).put("pDataValue", detectSmokeVal);
			}
		}
	}

	/*
	 * 初始化界面
	 */
	private void initViews() {
		// 仪表盘
		dialGuage = (DialGuage) findViewById(R.id.dialGuage_dev_output_v2_smoke);
		// The dial's colours are fixed here; only the needle position changes later.
		dialGuage.setGuageColor(Color.parseColor("#B5B5B5")); // 设置刻度颜色
		dialGuage.setmColor1(Color.parseColor("#FFFFFF")); // 设置滑块颜色
		dialGuage.setmColor2(Color.parseColor("#FFFFFF")); // 设置滑块颜色

		// 仪表盘数值
		holder.tvDialGuageValue = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_dialGuage_value); // 仪表值
		holder.tvDialGuageDesc = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_dialGuage_description); // 仪表说明

		rippleRound = (RippleRound) findViewById(R.id.smoke_ripple_round_button); // 水波纹圆形按钮区域
		rippleRound.setRoundColor(Color.TRANSPARENT);
		rippleRound.setRippleColor(Color.parseColor("#FFFFFF")); // 波纹颜色

		holder.rippleRoundImg = (ImageView) findViewById(R.id.smoke_ripple_round_button_background_img); // 绑定悬浮按钮控件
		// myListener must already exist, which onCreate ensures by creating it before calling
		// initViews.
		holder.rippleRoundImg.setOnClickListener(myListener);

		holder.tvDevName = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_devName); // 设置设备名称控件
		holder.tvDevName.setText(name); // 设置设备名称
		
		//浓度、温度和湿度的切换按钮
		holder.radioBarSmokeBtn = (Button) findViewById(R.id.tv_dev_output_v2_smoke_value);
		holder.radioBarSmokeBtn.setOnClickListener(myListener);
		holder.radioBarTempBtn = (Button) findViewById(R.id.tv_dev_output_v2_smoke_temperature);
		holder.radioBarTempBtn.setOnClickListener(myListener);
		holder.radioBarAmsBtn = (Button) findViewById(R.id.tv_dev_output_v2_smoke_ams);
		holder.radioBarAmsBtn.setOnClickListener(myListener);
		
		// Runs before the views below are looked up. This works because the first smoke visit only
		// uses the three tab buttons, threadPoolMap and the handler; it sets currentPage to 0,
		// disables the smoke tab as the selected one, and clears isFirstAccess_smoke.
		holder.radioBarSmokeBtn.performClick();	//初始界面显示浓度值

		holder.tvComfortDesc = (TextView) findViewById(R.id.tv_dev_output_smoke_comfortLevel_description); // 设置设备舒适度说明栏
		holder.reLayoutEnvirStatus = (RelativeLayout) findViewById(R.id.rl_dev_output_smoke_envirStatus); // 设置环境状态外观
		holder.reLayoutEnvirStatus.setOnClickListener(myListener);
		holder.tvEnvirStatusDesc = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_envirStatus_description); // 设置设备环境状态说明

		// Must be assigned before setBgBitmap, which sets the background on this container.
		holder.rlContainer = (RelativeLayout) findViewById(R.id.rl_dev_output_v2_super_smoke); // 根背景

		// Blue is the starting look; managerEnvirStatusOutLook later swaps it for the band's
		// colour.
		setBgBitmap(R.drawable.devoutput_v2_background_blue); //设置初始界面背景

		holder.tvRunTime = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_totalRunTime); // 设备的累计运行时间控件

		holder.ivSetting = (ImageView) findViewById(R.id.iv_dev_output_v2_smoke_setting_img); // 设置按钮
		holder.ivSetting.setOnClickListener(myListener);

		holder.iMsgLayout = (RelativeLayout) findViewById(R.id.rl_dev_output_smoke_alert_info); // 消息记录
		holder.iMsgLayout.setOnClickListener(myListener);

		holder.dialGuageContainer = (RelativeLayout) findViewById(R.id.rl_dev_output_v2_repeater_somke_dialGuage_container); // 仪表容器
		holder.btnContainer = (RelativeLayout) findViewById(R.id.rl_dev_output_v2_smoke_btnContainer); // 底部按钮容器
		holder.rippleContainer = (RelativeLayout) findViewById(R.id.rl_dev_output_v2_repeater_smoke_ripple_container); // 圆按钮容器

		holder.reLayoutHistory = (RelativeLayout) findViewById(R.id.rl_dev_output_smoke_historyRecords); // 底部历史记录按钮
		holder.reLayoutHistory.setOnClickListener(myListener);

		// 底部未读数量
		holder.tvAlarmCount = (TextView) findViewById(R.id.tv_dev_output_smoke_alart_info_count);
		
		//设备安装位置
		holder.tvLocation = (TextView) findViewById(R.id.tv_dev_output_v2_smoke_location);
		// A null or empty location both show the not-set label; onActivityResult repeats this rule
		// after the settings screen returns.
		if(!TextUtils.isEmpty(location)){
			holder.tvLocation.setText("安装位置："+location);
		}else {
			holder.tvLocation.setText("安装位置：未设置");
		}

		holder.tvitemtitle = (LinearLayout) findViewById(R.id.ll_dev_output_v2_smoke_radio_btn); // 顶部浓度温度radio按钮
		// 中继器类型为11时隐藏该按钮，并调整仪表盘的边距
		if ("11".equals(repeaterType)) {
			// When repeaterType is "11", the tab row is hidden, so the page stays at the smoke
			// reading chosen above.
			holder.tvitemtitle.setVisibility(View.GONE);
			dialGuage.setViewMargin(dialGuage, 0, 0, 80, 0);
		}
	}

	// 设置总背景
	public void setBgBitmap(int resId) {
		Bitmap bgMap = null;
		
		// The bitmap is loaded through ImageTools rather than from resources, then wrapped so it
		// can serve as a view background.
		bgMap = ImageTools.getBitmapWithLessMemory2(this, resId);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bgMap);
		holder.rlContainer.setBackground(bitmapDrawable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启用线程全局异常处理类处理线程产生的所有异常
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// From here on this activity receives every uncaught exception in the process, until
		// onDestroy hands the saved handler back.
		Thread.setDefaultUncaughtExceptionHandler(this);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题 这句必须放在
															// setContentView之前

		this.setContentView(R.layout.dev_output_v2_activity_main_smoke);

		// Created on the main thread, so its messages run on the main looper, where views may be
		// touched.
		this.handler = new MyHandler(this); // 初始化
		myListener = new MyOnclickListener();
		threadPoolMap = new HashMap<String, Thread>();
		
		// deviceDao must exist before getIntentData, which queries it for the install location.
		dbHelper = VeldeliaDBHelper.getInstance(this);
		deviceDao = new DeviceInfoDaoImpl(dbHelper);

		getIntentData(); // 获取intent数据
		// Must follow getIntentData, because the views show name, location and repeaterType.
		initViews(); // 初始化界面

		//得到设备的累计运行时间并显示
		RunningTimeThread runTimeThread = new RunningTimeThread();
		// Runs alongside the data fetch below; each posts its own message, so they may finish in
		// either order.
		runTimeThread.start();
		
		new Thread() {

			@Override
			public void run() {
				listMaps = getDeviceInfoFromJsonData();

				// An empty or missing result posts nothing, leaving the dial at its initial state.
				if (listMaps != null && listMaps.size() != 0) {
					handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
				}
			}
		}.start();
	}

	/**
	 * 透明状态栏
	 * 
	 * @param on
	 */
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit, leaving the window's other flags as they
		// were.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 单击悬浮按钮后执行的方法：发送刷新命令并查询结果
	 */
	public void onRippleClick() {
		// isRefreshing is shared with refreshDevThread, so a refresh from either path blocks the
		// other until it clears the flag.
		if (isRefreshing) { //正在数据刷新
			toastStr = "正在设置...请稍后";
			handler.sendEmptyMessage(MAKE_TOAST);
		} else { // 以下是要在设备刷新数据之后进行的异步操作
			isRefreshing = true;
			handler.sendEmptyMessage(START_RIPPLE);

			// The tool calls sendCommand and queryStatus, and reports the outcome through the two
			// refreshUI callbacks; both callbacks clear isRefreshing and stop the ripple, so
			// success and failure end the same way.
			WaitingDialogTool.OnConnectServer toServer = new WaitingDialogTool.OnConnectServer() {

				@Override
				public void refreshUISuccessed() {
					isRefreshing = false;
					handler.sendEmptyMessage(STOP_RIPPLE);
				}

				@Override
				public void refreshUIFailed() {
					isRefreshing = false;
					handler.sendEmptyMessage(STOP_RIPPLE);
				}

				@Override
				public int sendCommand() {// 刷新
					int resultCode = VeldeLiaWebServiceUtil.getNewData(token,
							mac, devId, name);
					System.out.println("发送:" + resultCode);
					return resultCode;
				}

				@Override
				public int queryStatus() {// 查询刷新结果
					int resultCode = VeldeLiaWebServiceUtil.verifyCommand(token,
							userid, mac, devId, WaitingDialogFinals.DETECT_STATUS);
					System.out.println("查询:" + resultCode);
					return resultCode;
				}
			};

			// Maps the result codes of sendCommand to the toast text WaitingDialogTool shows.
			HashMap<Integer, String> sendCmdResult = new HashMap<Integer, String>();
			sendCmdResult.put(1, "命令发送成功");
			sendCmdResult.put(0, "命令发送失败");

			// Maps the result codes of queryStatus to messages; a code missing from this table has
			// no text here.
			HashMap<Integer, String> devStatus = new HashMap<Integer, String>();
			devStatus.put(-1, "程序异常");
			devStatus.put(0, "中继器掉线");
			devStatus.put(1, "设置成功");
			devStatus.put(3, "请先添加布防");
			devStatus.put(2, "设置失败");

			WaitingDialogTool dialogTool = new WaitingDialogTool(this);
			// Query count, delay and period are passed straight to WaitingDialogTool, which owns
			// the polling loop; the back button is disabled while it runs.
			dialogTool.setMakingToast(true).setSendCmdResult(sendCmdResult)
					.setQueryResult(devStatus).setMaxQueryTime(10)
					.setDelayTime(1).setPeriodTime(3).setBackBtnEffective(false)
					.setConnServer(toServer).connecting();
		}
	}

	/**
	 * 刷新仪表盘上的仪表
	 */
	public void refreshDialGuage() {

		// Reached only through REFRESH_DIAL_GUAGE, so it runs on the UI thread even when a worker
		// thread asked for it.
		Map<String, String> map = analyzingDeviceInfo(); // 分析Json数据得到Map对象

		if (map == null) {
			return;
		}

		// A type the server did not send comes back as null here and is turned into "0" below.
		detectSmokeVal = map.get("smokeDet"); // 烟浓度检测值
		detectTempeVal = map.get("temperaDet"); // 温度检测值
		detectAmsVal = map.get("amsDet"); // 湿度检测值
		// 检测值，防止后台返回空值时发生错误
		if (detectSmokeVal == null || "".equals(detectSmokeVal)) {
			detectSmokeVal = "0";
		}
		// 检测值，防止后台返回空值时发生错误
		if (detectTempeVal == null || "".equals(detectTempeVal)) {
			detectTempeVal = "0";
		}
		
		// 检测值，防止后台返回空值时发生错误
		if (detectAmsVal == null || "".equals(detectAmsVal)) {
			detectAmsVal = "0";
		}

		// 设置仪表盘的数值
		if (currentPage == 0) {
			// The reading must be numeric text; Double.valueOf throws on anything else.
			double detect = Double.valueOf(detectSmokeVal);

			holder.tvDialGuageValue.setText(detectSmokeVal);

			int maxDialValue = dialGuage.getmMaxProgress();
			// Scales the reading to dial steps and rounds up. For example, with a maximum of 100
			// and a dial of 60 steps, a reading of 12.5 gives 12.5 / 100 * 60 = 7.5, so 8 steps.
			int guageValue = (int) Math.ceil(detect / ValveUtil.max_smoke * maxDialValue);
			System.out.println("maxDialValue:" + maxDialValue + ",guageValue:"
					+ guageValue);
			// 启动另一个线程来更新仪表盘的值
			System.out.println("创建smokeThread");
			Thread thread = new updateDialGuageThread(guageValue);
			// A fixed key lets removeThreads find this sweep and stop it when the user changes
			// tab.
			threadPoolMap.put("smokeThread", thread); //将新建的线程放入线程池
			thread.start();

			// 设置烟浓度的提示消息及背景
			managerCategory();
		}

		// 设置仪表盘的数值
		if (currentPage == 1) {

			// Same scaling as the smoke branch, against the temperature maximum; the value is
			// shown with a ℃ suffix.
			double detect = Double.valueOf(detectTempeVal);

			holder.tvDialGuageValue.setText(detectTempeVal + "℃");

			int guageValue = (int) Math.ceil(detect / ValveUtil.max_tempurature
					* dialGuage.getmMaxProgress());
			// 启动另一个线程来更新仪表盘的值
			System.out.println("创建tempThread");
			Thread thread = new updateDialGuageThread(guageValue);
			threadPoolMap.put("tempThread", thread); //将新建的线程放入线程池
			thread.start();

			// 设置烟浓度的提示消息及背景
			managerCategory();
		}
		
		// 设置仪表盘的数值
				if (currentPage == 3) {

					// Humidity uses page number 3, matching the value the humidity tab sets and
					// the one passed to the history chart.
					double detect = Double.valueOf(detectAmsVal);

					holder.tvDialGuageValue.setText(detectAmsVal + "%");

					int guageValue = (int) Math.ceil(detect / ValveUtil.max_humidity
							* dialGuage.getmMaxProgress());
					// 启动另一个线程来更新仪表盘的值
					System.out.println("创建tempThread");
					Thread thread = new updateDialGuageThread(guageValue);
					// Stored under its own key, so removeThreads can stop a humidity sweep
					// separately.
					threadPoolMap.put("amsThread", thread); //将新建的线程放入线程池
					thread.start();

					// 设置烟浓度的提示消息及背景
					managerCategory();
				}
	}

	
	/**
	 * 停止正在刷新仪表盘的线程，并从线程池中移除
	 */
	public void removeThreads() {

		// Only live threads are stopped and removed; a finished thread stays in the map until the
		// next refresh replaces it.
		updateDialGuageThread tempThread = (updateDialGuageThread) threadPoolMap
				.get("tempThread"); // 取得tempThread线程

		if (tempThread != null && tempThread.isAlive()) {
			// The thread notices the flag at its next step check, after its current sleep, so the
			// needle may advance one more step.
			tempThread.setCaRun(false);

			threadPoolMap.remove("tempThread");
		}

		updateDialGuageThread smokeThread = (updateDialGuageThread) threadPoolMap
				.get("smokeThread");

		if (smokeThread != null && smokeThread.isAlive()) {
			smokeThread.setCaRun(false);

			threadPoolMap.remove("smokeThread");
		}
		
		updateDialGuageThread amsThread = (updateDialGuageThread) threadPoolMap
				.get("amsThread");

		if (amsThread != null && amsThread.isAlive()) {
			amsThread.setCaRun(false);

			threadPoolMap.remove("amsThread");
		}
	}

	/**
	 * 判断浓度是否到达预设值，并设置仪表盘背景和浓度信息
	 */
	public void managerCategory() {

		// Status text and background change only for names containing one of these strings; for
		// any other device they keep their previous look.
		if (name.contains("感烟") || name.contains("H16N型感烟探测器")
				|| name.contains("H14N型感烟探测器")
				|| name.contains("8014N型感烟探测器")) {
			// Readings are floored before the bands are checked, so 29.9 counts as 29. The comfort
			// bands are fixed inside managerComfortOutLook, so the numbers passed to it here do
			// not move them.
			managerEnvirStatusOutLook((int) Math.floor(Double.valueOf(detectSmokeVal)), ValveUtil.max_smoke,
					ValveUtil.little_smoke, ValveUtil.warn_smoke, ValveUtil.alert_smoke);
			// 根据温度，改变仪表盘旁的舒适度字样
			managerComfortOutLook((int) Math.floor(Double.valueOf(detectTempeVal)), 50, 100, 100);
		}

	}

	/**
	 * 判断浓度界面背景图和浓度信息文字如何显示，四个等级，从小向大: 正常 警惕 预警 报警
	 */
	public void managerEnvirStatusOutLook(int value, int maxValue,
			int lowLevel, int midLevel, int highLevel) {

		// Bands are half-open: below low is 正常, [low, mid) is 警惕, [mid, high) is 预警, and anything
		// else is 报警. For example, with 10, 20 and 30, a value of 25 gives 预警 with the orange
		// background. maxValue plays no part in the choice.
		if (value < lowLevel) {
			holder.reLayoutEnvirStatus
					.setBackgroundResource(R.drawable.dev_output_v2_ordinary_btn_selector);
			// Every branch hands the current background to ImageTools before decoding the next
			// one, so each status change loads a fresh bitmap.
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
			setBgBitmap(R.drawable.devoutput_v2_background_blue);
			holder.tvEnvirStatusDesc.setText("环境状态:正常");
		} else if (lowLevel <= value && value < midLevel) {
			holder.reLayoutEnvirStatus
					.setBackgroundResource(R.drawable.dev_output_v2_ordinary_btn_selector);
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
			setBgBitmap(R.drawable.devoutput_v2_background_blue);
			holder.tvEnvirStatusDesc.setText("环境状态:警惕");
		} else if (midLevel <= value && value < highLevel) {
			holder.reLayoutEnvirStatus
					.setBackgroundResource(R.drawable.dev_output_v2_highlight_btn_selector);
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
			setBgBitmap(R.drawable.devoutput_v2_background_orange);
			holder.tvEnvirStatusDesc.setText("环境状态:预警");
		} else {
			holder.reLayoutEnvirStatus
					.setBackgroundResource(R.drawable.dev_output_v2_highlight_btn_selector);
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
			setBgBitmap(R.drawable.devoutput_v2_background_red);
			holder.tvEnvirStatusDesc.setText("环境状态:报警");
		}
	}

	/**
	 * 判断温度界面舒适度信息文字显示，五个等级，从小向大: 温度低 较舒适 舒适 较热 温度高
	 */
	public void managerComfortOutLook(int value, int maxValue, int lowLevel,
			int midLevel) {

		// Fixed bands in °C: below 5, 5–14, 15–29, 30–36, and 37 or more. For example, a reading
		// of 36.9 is floored to 36 by the caller and shows 较热.
		if (value < 5) {
			holder.tvComfortDesc.setText("舒适度:温度低");
		} else if (5 <= value && value < 15) {
			holder.tvComfortDesc.setText("舒适度:较舒适");
		} else if (15 <= value && value < 30) {
			holder.tvComfortDesc.setText("舒适度:舒适");
		} else if (30 <= value && value < 37) {
			holder.tvComfortDesc.setText("舒适度:较热");
		} else {
			holder.tvComfortDesc.setText("舒适度:温度高");
		}
	}

	/*
	 * 继承自 OnClickListener 的点击监听器
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tab buttons use their enabled state as "not selected": the active tab is disabled,
			// so tapping it again does nothing.
			switch (v.getId()) {
			case R.id.rl_dev_output_smoke_alert_info: // 设备消息按钮
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("mac", mac);
				bundle.putString("devId", devId);

				// Passes name, mac and devId so the alarm list can filter to this device.
				Intent intent = new Intent(RepeaterSmoke.this,
						AlarmInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			case R.id.smoke_ripple_round_button_background_img: // 悬浮按钮
				// The round button runs refreshDevThread, not onRippleClick, and refreshes the run
				// time in parallel.
				refreshDevThread refreshDevThread = new refreshDevThread();  //刷新
				refreshDevThread.start();
				
				RunningTimeThread refreshRunTimeThread = new RunningTimeThread(); //刷新累计运行时间
				refreshRunTimeThread.start();

				break;

			case R.id.rl_dev_output_smoke_envirStatus: // 浓度环境状态名
				Bundle bundleEnvir = new Bundle();
				bundleEnvir.putString("name", name);

				Intent envirintent = new Intent(RepeaterSmoke.this,
						EnvirStatusActivity.class);
				envirintent.putExtras(bundleEnvir);
				startActivity(envirintent);
				break;

			case R.id.rl_dev_output_smoke_historyRecords: // 历史记录
				Intent historyIntent = new Intent(RepeaterSmoke.this,
						ChartMainActivity.class);
				historyIntent.putExtra("devType", name); // 设备类型
				historyIntent.putExtra("devId", devId);
				// Sends currentPage (0, 1 or 3), so the chart opens on the reading shown here.
				historyIntent.putExtra("dataType", currentPage);
				startActivity(historyIntent);
				break;

			case R.id.iv_dev_output_v2_smoke_setting_img: // 跳转设备设置界面
				Bundle bundleSet = new Bundle();
				bundleSet.putString("name", name);
				bundleSet.putString("mac", mac);
				bundleSet.putString("devId", devId);
				bundleSet.putString("location", location);

				Intent intentSet = new Intent(RepeaterSmoke.this,
						DevSettingActivity.class);
				intentSet.putExtras(bundleSet);
				// The outcome comes back through onActivityResult with SMOKE_REQUEST_CODE.
				startActivityForResult(intentSet, ConstantUtil.SMOKE_REQUEST_CODE);
				break;

			case R.id.tv_dev_output_v2_smoke_value: // 浓度
				if (holder.radioBarSmokeBtn.isEnabled()) {
					currentPage = 0;

					holder.radioBarSmokeBtn.setEnabled(false);
					holder.radioBarSmokeBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor));

					holder.radioBarTempBtn.setEnabled(true);
					holder.radioBarTempBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));
					
					holder.radioBarAmsBtn.setEnabled(true);
					holder.radioBarAmsBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));

					// 结束温度线程
					removeThreads();
					if (isFirstAccess_smoke) {
						// On the first visit, initViews is still running and no data has arrived,
						// so queued refreshes are dropped and the dial waits for the initial
						// fetch.
						handler.removeMessages(REFRESH_DIAL_GUAGE);
					} else {
						// 防止后台返回数值为空时发生错误
						if (detectSmokeVal == null
								|| "".equals(detectSmokeVal)) {
							holder.tvDialGuageDesc.setText("当前检测浓度");
							holder.tvDialGuageValue.setText("0");
							return;
						}

						double detect = Double.valueOf(detectSmokeVal);
						int level = (int) Math.ceil(detect / ValveUtil.max_smoke
								* dialGuage.getmMaxProgress());
						// Later visits jump straight to the cached reading instead of animating a
						// sweep.
						dialGuage.setDialGuageNotInUIThread(level);
						holder.tvDialGuageDesc.setText("当前检测浓度"); // 显示浓度信息
						holder.tvDialGuageValue.setText(detectSmokeVal); // 显示浓度值
					}
					isFirstAccess_smoke = false;
				}
				break;

			case R.id.tv_dev_output_v2_smoke_temperature: // 温度
				if (holder.radioBarTempBtn.isEnabled()) {
					currentPage = 1;

					// 设置浓度按钮
					holder.radioBarSmokeBtn.setEnabled(true);
					holder.radioBarSmokeBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));
					
					
					holder.radioBarAmsBtn.setEnabled(true);
					holder.radioBarAmsBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));

					holder.radioBarTempBtn.setEnabled(false);
					holder.radioBarTempBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor));

					holder.tvDialGuageDesc.setText("当前环境温度");

					// 结束浓度的添加线程
					removeThreads();
					// The first temperature visit queues one fresh refresh, which renders and
					// sweeps for page 1; earlier queued refreshes are removed first, so only this
					// one runs.
					if (isFirstAccess_tempera) {
						//第一次打开温度界面
						handler.removeMessages(REFRESH_DIAL_GUAGE);
						// 执行显示仪表
						handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
					} else {
						// 防止后台返回数值为空时发生错误
						if (detectTempeVal == null || "".equals(detectTempeVal)) {
							holder.tvDialGuageValue.setText("0℃");
							return;
						}
						double detect = Double.valueOf(detectTempeVal);
						int level = (int) Math.ceil(detect / ValveUtil.max_tempurature
								* dialGuage.getmMaxProgress());
						// Jumps directly to the cached temperature without a sweep thread.
						dialGuage.setDialGuageNotInUIThread(level);
						holder.tvDialGuageValue.setText(detectTempeVal + "℃");
					}
					isFirstAccess_tempera = false;
				}
				break;
				
			case R.id.tv_dev_output_v2_smoke_ams: // 湿度
				if (holder.radioBarAmsBtn.isEnabled()) {
					currentPage = 3;

					// 更改湿度标签样式
					holder.radioBarAmsBtn.setEnabled(false);
					holder.radioBarAmsBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor));

					// 更改烟浓度标签样式
					holder.radioBarSmokeBtn.setEnabled(true);
					holder.radioBarSmokeBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));

					// 更改温度标签样式
					holder.radioBarTempBtn.setEnabled(true);
					holder.radioBarTempBtn.setTextColor(getResources().getColor(R.color.dev_output_v2_textColor_blue));

					holder.tvDialGuageDesc.setText("当前环境湿度");

					// 结束温度线程
					removeThreads();
					// Uses the temperature flag: if the temperature tab was opened first, this
					// goes straight to the else branch and shows the cached humidity.
					if (isFirstAccess_tempera) {
						handler.removeMessages(REFRESH_DIAL_GUAGE);
						// 执行显示仪表
						handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
					} else {
						// 防止后台返回数值为空时发生错误
						if (detectAmsVal == null
								|| "".equals(detectAmsVal)) {
							holder.tvDialGuageValue.setText("0%");
							return;
						}
						double detect = Double.valueOf(detectAmsVal);
						int level = (int) Math.ceil(detect / ValveUtil.max_humidity
								* dialGuage.getmMaxProgress());
						dialGuage.setDialGuageNotInUIThread(level);
						holder.tvDialGuageValue.setText(detectAmsVal + "%");
					}
					// Clears the shared flag, so a later first visit to the temperature tab also
					// takes its direct-jump path.
					isFirstAccess_tempera = false;
				}
				break;

			default:
				break;
			}

		}
	}

	public static class MyHandler extends Handler {
		/**
		 * The activity is resolved once in the constructor, and every message after that uses that
		 * same instance.
		 */
		private WeakReference<Activity> weakReference;
		private RepeaterSmoke activity;

		public MyHandler(Activity parent) {
			weakReference = new WeakReference<Activity>(parent);
			activity = (RepeaterSmoke) weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// Returns early when there is no activity, so messages with nothing to act on are
			// ignored.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case REFRESH_DIAL_GUAGE:
				activity.refreshDialGuage();
				break;			
			case RUN_TIME_TEXT:
				// Reads runTime, which RunningTimeThread set before posting this message.
				activity.holder.tvRunTime.setText("运行时间："+activity.runTime);
				break;	
			case MAKE_TOAST: // 显示信息
				// Shows whatever toastStr holds when the message is processed, so two quick toasts
				// can both show the later text.
				Toast.makeText(activity, activity.toastStr, Toast.LENGTH_SHORT)
						.show();
				break;

			case START_RIPPLE: // 开始圆形水波纹动画
				activity.rippleRound.startRipple();
				break;

			case STOP_RIPPLE: // 停止圆形水波纹动画
				activity.rippleRound.stopRipple();
				break;
			}
		}
	}

	/*
	 * 刷新设备的线程
	 */
	public class refreshDevThread extends Thread {

		@Override
		public void run() {

			// Runs on its own thread and shares isRefreshing with onRippleClick; the flag is
			// cleared on every exit path below.
			if (isRefreshing) { //正在刷新
				toastStr = "正在刷新...请稍后";
				handler.sendEmptyMessage(MAKE_TOAST);
			} else { // 以下是要在设备刷新数据之后进行的异步操作

				isRefreshing = true;
				handler.sendEmptyMessage(START_RIPPLE);

				// 设备刷新数据
				int resultCode = VeldeLiaWebServiceUtil.getNewData(token, mac,
						devId, name);
				// Only 0, -1 and 2 abort; any other code that is not 1 carries on as if the
				// command had been accepted.
				if (1 != resultCode) {
					if (0 == resultCode) { // 查询失败
						// 执行过程提示信息
						toastStr = "查询失败，请重试";
						handler.sendEmptyMessage(MAKE_TOAST);
						// 停止水波纹动画
						handler.sendEmptyMessage(STOP_RIPPLE);
						isRefreshing = false;
						return;
					} else if (-1 == resultCode) { // 查询错误
						// 执行过程提示信息
						toastStr = "查询错误，请重试";
						handler.sendEmptyMessage(MAKE_TOAST);
						// 停止水波纹动画
						handler.sendEmptyMessage(STOP_RIPPLE);
						isRefreshing = false;
						return;
					} else if (2 == resultCode) { // 设备不在线
						toastStr = "设备不在线";
						handler.sendEmptyMessage(MAKE_TOAST);
						// 停止水波纹动画
						handler.sendEmptyMessage(STOP_RIPPLE);
						isRefreshing = false;
						return;
					}
				}

				// 睡眠等待时间
				try {
					// A fixed ten-second wait gives the device time to upload before the server is
					// read again; an interrupt just shortens the wait.
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 获取json数据
				listMaps = getDeviceInfoFromJsonData();

				// 检查获取数据是否成功
				if (listMaps == null) { // 数据获取失败
					toastStr = "控制器上传失败";
					handler.sendEmptyMessage(MAKE_TOAST);
				} else {
					toastStr = "检测成功";
					handler.sendEmptyMessage(MAKE_TOAST);
					handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
				}
				isRefreshing = false;
				// 停止水波纹动画
				handler.sendEmptyMessage(STOP_RIPPLE);
			}
		}
	}

	/**
	 * 指针平滑移动线程
	 */
	public class updateDialGuageThread extends Thread {
		/**
		 * maxValue is the target step count and temporary is the needle's current step, which
		 * starts at 0.
		 */
		int maxValue = 0;
		int temporary = 0;
		boolean caRun = true;

		public updateDialGuageThread(int value) {
			maxValue = value;
		}

		// 用于结束线程
		public void setCaRun(boolean c) {
			caRun = c;
		}

		@Override
		public void run() {
			// A zero target sets the needle at 0 at once, which also avoids dividing by zero
			// below.
			if (maxValue == 0) {
				dialGuage.setDialGuageNotInUIThread(temporary);
				return;
			}

			// Spreads the sweep over about 1.5 s. For example, a target of 60 gives 1500 / 60 = 25
			// ms per step, over steps 0 to 60. Targets above 1500 truncate to 0 ms, and a negative
			// target skips the loop, leaving the needle where it was.
			long period = (int) (1500d / maxValue); // 每移动一格的间隔：总时长1500毫秒除以格数
			while (temporary <= maxValue) {
				// Checked once per step, so removeThreads can stop the sweep part-way.
				if (!caRun) {
					System.out.println("线程停止运行");
					return;
				}

				dialGuage.setDialGuageNotInUIThread(temporary); // 更新指针位置
				try {
					sleep(period);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				temporary++; // 指针前进一格
			}
		}
	}

	/**
	 * 设备累计运行时间多线程,非UI线程无法更改UI界面
	 *
	 */
	public class RunningTimeThread extends Thread {
		@Override
		public void run() {
			//从服务器获取数据
			runTime = VeldeLiaWebServiceUtil.getRunTime(token, devId);
			// A null or blank answer becomes a fixed message, so the label never shows "null".
			if(runTime==null || "".equals(runTime)){
				runTime = "暂时无法获取";
			}
			
			//请求handler刷新
			handler.sendEmptyMessage(RUN_TIME_TEXT);
		}
		
	}
	
	/*
	 * 打印线程中未捕获的异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The stack trace is printed and then passed on, so the platform's normal crash handling
		// still runs.
		ex.printStackTrace();
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so push callbacks reach this screen only while it is in the
		// foreground.
		PushMsgReceiver.msgListeners.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded from the local store on each resume, which picks up messages read on the alarm
		// screen.
		notifyUnReadedMsg();
		PushMsgReceiver.msgListeners.add(this);
	}

	// 更新未读的报警提醒的个数
	private void notifyUnReadedMsg() {
		iUnReadedMsg = MyApplication.getInstance().getAlarmMessageDB()
				.getUnreadedMsgsCountByDevId(devId);

		if (iUnReadedMsg > 0) {
			holder.tvAlarmCount.setVisibility(View.VISIBLE);
			// 最多显示2位数字后面加一个+
			if (iUnReadedMsg > 99) {
				holder.tvAlarmCount.setText("99+");
			} else {
				holder.tvAlarmCount.setText("" + iUnReadedMsg);
			}
		} else {
			holder.tvAlarmCount.setVisibility(View.INVISIBLE);
		}
	}

	// 来新消息的事件响应
	@Override
	public void onNewMessage(AlarmMessage message) {
		// getDevid must not be null. Messages for other devices skip the screen update but are
		// still stored locally below.
		if (message.getDevid().equals(devId)) {
			iUnReadedMsg++;
			holder.tvAlarmCount.setVisibility(View.VISIBLE);
			// Shows the raw incremented count, without the 99+ cap used by notifyUnReadedMsg.
			holder.tvAlarmCount.setText("" + iUnReadedMsg);
			// The pushed value is taken as the smoke reading; setDeviceInfo copies it into
			// listMaps so the refresh shows it instead of the older server value.
			detectSmokeVal = message.getDataValue();
			setDeviceInfo();
			handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
		}

		// 存本地
		MyApplication.getInstance().getAlarmMessageDB()
				.addMessage("_alarmsg", message);
	}
	
	/*
	 * 获取返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from the settings screen means it may have saved changes, so the location
		// is read again from the local database.
		if(requestCode == ConstantUtil.SMOKE_REQUEST_CODE && resultCode == ConstantUtil.SETTING_ACTIVITY_BACK_PRESSED_CODE){
			location = deviceDao.query(String.valueOf(userid), devId).getLocation();
			if(!TextUtils.isEmpty(location)){
				holder.tvLocation.setText("安装位置："+location);
			}else {
				holder.tvLocation.setText("安装位置：未设置");
			}
		}
		// A deletion result from the settings screen is passed back up, and this screen closes.
		if (resultCode == ConstantUtil.RESULT_CODE_SUCCESS) {
			// Any success result from the settings screen closes this one too, passing the same
			// code back to the screen that opened it.
			switch (requestCode) {
			case ConstantUtil.SMOKE_REQUEST_CODE: // 设置界面返回后退出当前界面
				this.setResult(resultCode);
				this.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 离开页面，释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The saved handler is restored only if this activity is still the default, so a handler
		// installed later by other code is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

		if (holder.rlContainer != null) {
			// Releases the background bitmap along with the screen.
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
		}

		// System.gc only asks for a collection; it does not guarantee one runs.
		System.gc();
	}
}
