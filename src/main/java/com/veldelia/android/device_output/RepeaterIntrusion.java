package com.veldelia.android.device_output;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.VeldeLiaSetGuard;
import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.device_output.activity.AlarmInfoActivity;
import com.veldelia.android.device_output.activity.DevSettingActivity;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.device_output.util.ViewHolder;
import com.veldelia.android.device_output.util.WaitingDialogFinals;
import com.veldelia.android.device_output.util.WaitingDialogTool;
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
 * 显示信息：名称、状态、是否布防（警戒）、安装位置、报警信息条数量
 */
public class RepeaterIntrusion extends FragmentActivity implements
		Thread.UncaughtExceptionHandler, PushMsgReceiver.onNewMessageListener {
	public static final String TAG = RepeaterIntrusion.class.getSimpleName();
	
	private long userid = 0l;
	private String token = "";
	private String devId = null;
	private String mac = null;
	private String name = null;
	private String detecValStr;
	private String runTime;
	private List<Map<String, Object>> listMaps = null;
	private int iUnReadedMsg;

	ViewHolder holder = new ViewHolder();

	private MyOnclickListener myListener;
	private RippleRound rippleRound;
	private String toastStr = "";
	private int isAllGuard = 0;
	private String location = "";
	private boolean isRefreshing = false;
	private VeldeliaDBHelper dbHelper;
	private IDeviceInfoDao deviceDao;
	private MyHandler handler;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static final int MAKE_TOAST = 49;
	public static final int START_RIPPLE = 65;
	public static final int STOP_RIPPLE = 66;
	public static final int REFRESH_GARD_IS_ENABLE = 82;

	/**
	 * Expects the Intent to carry extras with "devId" and "mac", and the local database to hold a
	 * row for this user and device. userid falls back to 0 when none is stored.
	 */
	private void getIntentData() {
		SharedPreferences pre = getApplicationContext().getSharedPreferences(
				"config", Activity.MODE_PRIVATE);
		userid = pre.getLong("userid", 0l);
		token = pre.getString("token", "");
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		devId = b.getString("devId");
		mac = b.getString("mac");

		DeviceListInfoBean queryDevInfo = deviceDao.query(
				String.valueOf(userid), devId);
		location = queryDevInfo.getLocation();
		name = queryDevInfo.getDevType();
	}

	/**
	 * Returns null when the service gives nothing or an empty "Table", and a list with one map per
	 * row otherwise. A JSONException part way through keeps the rows read so far.
	 */
	private List<Map<String, Object>> getDeviceInfoFromJsonData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String jsonString = VeldeLiaWebServiceUtil.getDeviceStatus(token, userid,
				devId);
		// Reset before parsing so a failed or empty fetch shows the device as disarmed.
		isAllGuard = 0;
		if (jsonString == null || jsonString.equals("{\"Table\":[]}")) {
			System.out.println("jsonString 为空");
			isAllGuard = 0;
			return null;
		} else {
			System.out.println("-----json-----" + jsonString);
			try {
				JSONObject obj = new JSONObject(jsonString);
				JSONArray json = obj.getJSONArray("Table");

				for (int i = 0; i < json.length(); i++) {
					JSONObject ob2 = new JSONObject(json.getString(i));
					int flag = ob2.getInt("flag");
					// Rows are ORed together, so one armed row makes the whole device count as
					// armed. For flags 0, 1, 0 the value ends at 1.
					isAllGuard |= flag;
					System.out.println("isAllGuard:" + isAllGuard + ",flag:"
							+ flag);
					Map<String, Object> map = new HashMap<String, Object>();
					// This stores the running OR, not the row's own flag, so the maps for flags 0,
					// 1, 0 hold 0, 1, 1.
					map.put("isAllGuard", isAllGuard);
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private void initViews() {
		holder.rlContainer = (RelativeLayout) this
				.findViewById(R.id.rl_dev_output_v2_super_intrusion);
		Bitmap bitmapWithLessMemory2 = ImageTools.getBitmapWithLessMemory2(
				this, R.drawable.devoutput_v2_background_blue);
		BitmapDrawable drawable = new BitmapDrawable(null,
				bitmapWithLessMemory2);
		holder.rlContainer.setBackground(drawable);

		rippleRound = (RippleRound) findViewById(R.id.intrusion_ripple_round_button);
		rippleRound.setRoundColor(0);
		rippleRound.setRippleColor(Color.parseColor("#FFFFFF"));

		holder.rippleRoundImg = (ImageView) findViewById(R.id.intrusion_ripple_round_button_background_img);
		holder.rippleRoundImg.setOnClickListener(myListener);

		holder.tvRippleTextView = (TextView) findViewById(R.id.tv_dev_output_v2_intrusion_ripple_btn_text);
		holder.tvDevName = (TextView) this
				.findViewById(R.id.tv_dev_output_v2_intrusion_devName);
		holder.tvDevName.setText(name);
		holder.relayoutAddGards = (RelativeLayout) this
				.findViewById(R.id.rl_dev_output_v2_intrusion_addGard);
		holder.relayoutAddGards.setOnClickListener(myListener);
		holder.relayoutGardStatus = (RelativeLayout) this
				.findViewById(R.id.rl_dev_output_v2_intrusion_gardStatus);
		holder.relayoutGardStatus.setOnClickListener(myListener);
		holder.tvGardStatusDesc = (TextView) this
				.findViewById(R.id.tv_dev_output_v2_intrusion_gardStatus_description);

		holder.relayoutIntruSetting = (RelativeLayout) this
				.findViewById(R.id.rl_dev_output_intrusion_setting);
		holder.relayoutIntruSetting.setOnClickListener(myListener);

		holder.ivGardImg = (ImageView) this
				.findViewById(R.id.iv_dev_output_v2_gard_img);

		holder.iMsgLayout = (RelativeLayout) this
				.findViewById(R.id.rl_dev_output_v2_intrusion_alart_info);
		holder.iMsgLayout.setOnClickListener(myListener);
		holder.tvAlarmCount = (TextView) this
				.findViewById(R.id.tv_dev_output_intrusion_alart_info_count);

		holder.tvLocation = (TextView) this
				.findViewById(R.id.tv_dev_output_v2_intrusion_location);
		// An empty or null location shows "未设置" instead of a blank.
		if (!TextUtils.isEmpty(location))
			holder.tvLocation.setText("安装位置：" + location);
		else
			holder.tvLocation.setText("安装位置：未设置");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This replaces the handler for every thread in the process, so uncaught exceptions
		// anywhere are printed and then passed on to the handler it replaced.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_output_v2_activity_main_intrusion);
		// Handler, listener and DAO must exist before getIntentData and initViews, which use the
		// DAO and attach the listener.
		handler = new MyHandler(this);
		myListener = new MyOnclickListener();
		dbHelper = VeldeliaDBHelper.getInstance(this);
		deviceDao = new DeviceInfoDaoImpl(dbHelper);

		getIntentData();
		initViews();

		// The network call runs off the main thread. Until it finishes, the guard image and texts
		// keep their layout defaults.
		new Thread() {
			@Override
			public void run() {
				listMaps = getDeviceInfoFromJsonData();
				handler.sendEmptyMessage(REFRESH_GARD_IS_ENABLE);
			}
		}.start();
	}

	/**
	 * Only the translucent-status bit is set or cleared; other window flags are kept.
	 */
	private void setTranslucentStatus(boolean on) {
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

	public void setGuardStatus() {
		// Blocks a second command while one is running. The flag is cleared only in the success or
		// failure callback.
		if (isRefreshing) {
			toastStr = "正在设置...请稍后";
			handler.sendEmptyMessage(MAKE_TOAST);
		} else {
			isRefreshing = true;
			handler.sendEmptyMessage(START_RIPPLE);
			// The command goes opposite to the current state: armed (1) sends guard 0 and is
			// checked with command 9, anything else sends guard 1 and is checked with command 8.
			int guardFlag = 0;
			int verifyCmd = WaitingDialogFinals.REPEATER_OFF_GUARD;
			if (isAllGuard == 1) {
				verifyCmd = WaitingDialogFinals.REPEATER_OFF_GUARD;
				guardFlag = 0;

			} else {
				verifyCmd = WaitingDialogFinals.REPEATER_ON_GUARD;
				guardFlag = 1;
			}
			final int gu = guardFlag;
			final int cmd = verifyCmd;
			WaitingDialogTool.OnConnectServer connectServer = new WaitingDialogTool.OnConnectServer() {

				@Override
				public void refreshUISuccessed() {
					// isAllGuard changes only after the device confirms, so a failed attempt keeps
					// the old state on screen.
					isAllGuard = gu;
					handler.sendEmptyMessage(REFRESH_GARD_IS_ENABLE);
					isRefreshing = false;
					handler.sendEmptyMessage(STOP_RIPPLE);
				}

				@Override
				public int sendCommand() {
					int send = VeldeLiaWebServiceUtil.updateIsOnGuard(token,
							userid, devId, mac, gu);
					System.out.println("userid:" + userid);
					System.out.println("devId:" + devId);
					System.out.println("mac:" + mac);
					System.out.println("guardThread:" + gu);
					System.out.println("发送:" + send);
					return send;
				}

				@Override
				public int queryStatus() {
					int query = VeldeLiaWebServiceUtil.verifyCommand(token,
							userid, mac, devId, cmd);
					System.out.println("查询:" + query);
					return query;
				}

				@Override
				public void refreshUIFailed() {
					isRefreshing = false;
					handler.sendEmptyMessage(STOP_RIPPLE);
				}

			};

			// Maps the codes returned by updateIsOnGuard to toast text. 3 means no guard zone has
			// been added yet.
			HashMap<Integer, String> sendCmdResult = new HashMap<Integer, String>();
			sendCmdResult.put(-1, "程序异常");
			sendCmdResult.put(0, "中继器掉线");
			sendCmdResult.put(1, "设置成功");
			sendCmdResult.put(3, "请先添加布防");
			sendCmdResult.put(2, "设置失败");
			// Maps the codes returned by verifyCommand to toast text.
			HashMap<Integer, String> queryResult = new HashMap<Integer, String>();
			queryResult.put(1, "命令发送成功");
			queryResult.put(-1, "命令发送异常");
			queryResult.put(0, "命令发送失败");
            new WaitingDialogTool(this)
            			.setMakingToast(true)
            			.setSendCmdResult(sendCmdResult)
            			.setQueryResult(queryResult)
            			.setMaxQueryTime(10)
            			.setDelayTime(1)
            			.setPeriodTime(3)
            			.setSendCmdDelay(3)
            			.setBackBtnEffective(false)
            			.setConnServer(connectServer)
            			.connecting();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, e);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered only while this screen is in the foreground, matching the add
		// in onResume.
		PushMsgReceiver.msgListeners.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is reloaded from the database on every resume, which also takes in messages
		// that arrived while paused.
		notifyUnReadedMsg();
		PushMsgReceiver.msgListeners.add(this);
	}

	private void notifyUnReadedMsg() {
		iUnReadedMsg = MyApplication.getInstance().getAlarmMessageDB()
				.getUnreadedMsgsCountByDevId(devId);
		if (iUnReadedMsg > 0) {
			holder.tvAlarmCount.setVisibility(View.VISIBLE);
			// The display is capped at "99+" so the badge stays short.
			if (iUnReadedMsg > 99)
				holder.tvAlarmCount.setText("99+");
			else
				holder.tvAlarmCount.setText("" + iUnReadedMsg);
		} else
			holder.tvAlarmCount.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onNewMessage(AlarmMessage msg) {
		// Only messages for this device raise the badge, but every message is stored below.
		if (msg.getDevid().equals(devId)) {
			iUnReadedMsg++;
			holder.tvAlarmCount.setVisibility(View.VISIBLE);
			holder.tvAlarmCount.setText("" + iUnReadedMsg);
		}

		MyApplication.getInstance().getAlarmMessageDB()
				.addMessage("_alarmsg", msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the settings screen and the add-guard screen use this request code and return 165 on
		// back. The device may have changed, so the location is read again from the local database.
		if (requestCode == ConstantUtil.INTRUSION_REQUEST_CODE && resultCode == ConstantUtil.SETTING_ACTIVITY_BACK_PRESSED_CODE) {
			DeviceListInfoBean deviceListInfoBean = deviceDao.query(
					String.valueOf(userid), devId);
			location = deviceListInfoBean.getLocation();
			if (!TextUtils.isEmpty(location))
				holder.tvLocation.setText("安装位置：" + location);
			else
				holder.tvLocation.setText("安装位置：未设置");

		}
		// Guard state is fetched again off the main thread. The handler then redraws it on the
		// main thread.
		if (requestCode == ConstantUtil.INTRUSION_REQUEST_CODE && resultCode == ConstantUtil.SETTING_GUARD_BACK_PRESSED_CODE) {
			new Thread() {
				@Override
				public void run() {
					listMaps = getDeviceInfoFromJsonData();
					handler.sendEmptyMessage(REFRESH_GARD_IS_ENABLE);
				}
			}.start();
		}
		// A deletion result closes this screen as well and passes the same code on to the caller.
		if (resultCode == ConstantUtil.RESULT_CODE_SUCCESS && requestCode == ConstantUtil.INTRUSION_REQUEST_CODE) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Bitmaps set in initViews and by the handler are freed here.
		super.onDestroy();
		if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		if (holder.rlContainer != null) {
			ImageTools.recyleImageViewBitmap(holder.rlContainer);
		}
		ImageTools.recyleImageViewBitmap(holder.ivGardImg);
		System.gc();
	}

	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.rl_dev_output_intrusion_setting:
				bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("mac", mac);
				bundle.putString("devId", devId);
				bundle.putString("location", location);
				intent = new Intent(RepeaterIntrusion.this,
						DevSettingActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ConstantUtil.INTRUSION_REQUEST_CODE);
				break;
			case R.id.rl_dev_output_v2_intrusion_addGard:
				intent = new Intent(RepeaterIntrusion.this,
						VeldeLiaSetGuard.class);
				bundle = new Bundle();
				bundle.putString("mac", mac);
				bundle.putString("devId", devId);
				bundle.putString("devType", name);
				bundle.putInt("isAllGuard", isAllGuard);
				intent.putExtras(bundle);
				startActivityForResult(intent, ConstantUtil.INTRUSION_REQUEST_CODE);
				/*	自定义动画	*/
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			case R.id.rl_dev_output_v2_intrusion_alart_info:
				bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("mac", mac);
				bundle.putString("devId", devId);
				intent = new Intent(RepeaterIntrusion.this,
						AlarmInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.intrusion_ripple_round_button_background_img:
				setGuardStatus();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Created on the main thread in onCreate, so messages sent from worker threads are handled on
	 * the main thread, where views may be touched.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<Activity> weakReference;
		private RepeaterIntrusion activity;

		public MyHandler(Activity activity) {
			weakReference = new WeakReference<Activity>(activity);
			this.activity = (RepeaterIntrusion) weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MAKE_TOAST:
				Toast.makeText(activity, activity.toastStr, Toast.LENGTH_SHORT)
						.show();
				break;
			// Text shows the action the button will perform, the opposite of the current state.
			case REFRESH_GARD_IS_ENABLE:// 刷新布防时显示按钮
				// The old bitmap is recycled before the new one is set, so only one guard image is
				// held at a time.
				if (activity.isAllGuard == 1) {
					ImageTools
							.recyleImageViewBitmap(activity.holder.ivGardImg);
					Bitmap bitmapWithLessMemory = ImageTools
							.getBitmapWithLessMemory(
									activity,
									R.drawable.dev_output_v2_gard_img_enable);
					activity.holder.ivGardImg
							.setImageBitmap(bitmapWithLessMemory);

					activity.holder.tvRippleTextView.setText("撤防");
					activity.holder.tvGardStatusDesc.setText("状态：布防");
				} else {
					ImageTools
							.recyleImageViewBitmap(activity.holder.ivGardImg);
					Bitmap bitmapWithLessMemory = ImageTools
							.getBitmapWithLessMemory(
									activity,
									R.drawable.dev_output_v2_gard_img_disable);
					activity.holder.ivGardImg
							.setImageBitmap(bitmapWithLessMemory);

					activity.holder.tvRippleTextView.setText("布防");
					activity.holder.tvGardStatusDesc.setText("状态：撤防");
				}
				break;
			case START_RIPPLE:
				activity.rippleRound.startRipple();
				break;
			case STOP_RIPPLE:
				activity.rippleRound.stopRipple();
				break;

			}

		}

	}

}
