/*
 * Runs the settings screen for one device, identified by the "devId" extra of the launching
 * intent. onCreate reads the user id and token from the "config" preferences and loads the device
 * row from the local database. It then wires the rows for location, firmware update, details,
 * delete, person list and factory reset, with the firmware and reset rows shown only for names
 * containing 中继器 or 网关. Server calls run on worker threads and report back through the handler,
 * which shows toasts, starts the firmware upgrade screen and refreshes the version row. Deletion
 * of second-class devices and factory reset instead hand a send-then-poll callback to
 * WaitingDialogTool.
 */
package com.veldelia.android.device_output.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.VeldeliaFirmWareUp;
import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.AlarmMessageDB;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.device_output.util.WaitingDialogFinals;
import com.veldelia.android.device_output.util.WaitingDialogTool;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DevSettingActivity
 * @Description 设备设置
 */
public class DevSettingActivity extends Activity
{
	/**
	 * Stays 0 when the "config" preferences hold no "userid", and that 0 is then passed to every
	 * server call and DAO query.
	 */
	private long userid = 0;
	/**
	 * Defaults to an empty string when no token is stored; it is sent unchanged with every web
	 * service call.
	 */
	private String token = null;
	/**
	 * Comes from the intent extras; its first two characters become curType.
	 */
	private String devId = null;
	private String mac = null;
	private String name = null;// 获得设备名
	private String fwVer = null; // 获得设备固件版本号
	/**
	 * fwVer and latestVer are written by the firmware worker thread and read on the main thread
	 * when MANAGER_ICON_IS_SHOWN is handled.
	 */
	private String latestVer = null;//获得设备最新的固件版本
	private String location = null; 
	/**
	 * Two-character prefix of devId, matched against VeldeLiaConstants.getSecondClassDevices() to
	 * choose the delete flow.
	 */
	private String curType;
	/**
	 * Gates updateHardware: only the handler's version check sets it true, and a result of 18 from
	 * the upgrade screen clears it.
	 */
	private boolean isNeedUpdate = false;//是否需要升级
	
	private SharedPreferences share;
	private VeldeliaDBHelper dbHelper;
	private IDeviceInfoDao deviceDao;
	private AlarmMessageDB alarmMsgDB;

	private RelativeLayout rl_location_container;
	private TextView tv_location_desc;

	private RelativeLayout rl_update_container;
	private TextView tv_update_desc;
	private View updateIconView;
	
	private RelativeLayout rl_rstoreFactorySettings_container;

	private RelativeLayout rl_detail_container;
	private TextView tv_detail_desc;

	private TextView tv_version;

	private LayoutInflater inflater;

	private Button deleteBtn;

	private Button personBtn;

	private MyListener mListener;

	/**
	 * Key/value rows ("name", "value") shown by MyAdapter; getIntentData fills it before any
	 * adapter exists.
	 */
	private List<Map<String, String>> deviceInfoList;

	/**
	 * Holds the factory reset dialog tool, while the repeater delete flow keeps its own local
	 * instance.
	 */
	private WaitingDialogTool wdt;

	private Bundle bundle;

	private boolean isBackBtnEffective = true;

	private ArrayList hideList;
	
	/**
	 * Worker threads set this text just before sending MAKE_TOAST; the handler shows whatever it
	 * holds when the message is processed.
	 */
	private String toastString = "";
	
	/**
	 * Message codes for the handler below; worker threads post them because views may only be
	 * touched on the main thread.
	 */
	private static final int MAKE_TOAST = 1;
	private static final int START_UPDATE_ACTIVITY = 2;
	private static final int MANAGER_ICON_IS_SHOWN = 3;

	/**
	 * Created as a field initializer during activity construction, so it binds to the main
	 * thread's looper and its handleMessage runs there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MAKE_TOAST:
					Toast.makeText(DevSettingActivity.this, toastString, Toast.LENGTH_SHORT).show();
					break;
					
				// Passes mac, devId and name to the upgrade screen with request code 17, which
				// onActivityResult checks.
				case START_UPDATE_ACTIVITY:
					Intent intent = new Intent(DevSettingActivity.this, VeldeliaFirmWareUp.class);
					Bundle extras = new Bundle();
					extras.putString("mac", mac);
					extras.putString("devId", devId);
					extras.putString("name", name);
					intent.putExtras(extras);
					// With no break after this call, handling continues into the next case, so
					// starting the upgrade also re-evaluates the version row.
					startActivityForResult(intent, 17);
					
				// When either version string is null or empty, the update row is disabled, its
				// icon hidden and the version label shows 暂时无法获取.
				case MANAGER_ICON_IS_SHOWN: //显示更新管理图标
					
					//空处理
					if(TextUtils.isEmpty(fwVer) || TextUtils.isEmpty(latestVer)){
						isNeedUpdate = false;
						rl_update_container.setEnabled(false);
						updateIconView.setVisibility(View.GONE);
						tv_version.setText("暂时无法获取");
						
					}else{
						
						System.out.println("fwVer:"+fwVer+",latestVer:"+latestVer);
						
						// Plain string equality, not version ordering: "1.0.2" against "1.0.10"
						// counts as different and enables the update row.
						if(fwVer.equals(latestVer)){//已为最新版本，不需要更新
							updateIconView.setVisibility(View.GONE);
							rl_update_container.setEnabled(false);
							isNeedUpdate = false;
						}else{//升级
							updateIconView.setVisibility(View.VISIBLE);
							rl_update_container.setEnabled(true);
							isNeedUpdate = true;
						}
						
						// Shows the installed version, never latestVer; onActivityResult is the
						// only place latestVer reaches this label.
						tv_version.setText(fwVer);
					}
					
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_output_v2_device_setting);
		// This reads the same "config" preferences as getIntentData.
		share = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
		inflater = getLayoutInflater();
		mListener = new MyListener();

		// The DAO and alarm store must exist before getIntentData, which queries deviceDao.
		dbHelper = VeldeliaDBHelper.getInstance(DevSettingActivity.this);
		deviceDao = new DeviceInfoDaoImpl(dbHelper);
		alarmMsgDB = MyApplication.getInstance().getAlarmMessageDB();
		// Fills hideList with six two-character codes from getHideList.
		hideList = getHideList();
		/**
		 * 获得从设备管理页面传过来的参数
		 */
		getIntentData();

		// initViews reads name, location, mac and devId, so it has to run after getIntentData.
		initViews();
	}

	/**
	 * 获得不用显示的设备类型
	 * 
	 * @return
	 */
	private ArrayList getHideList()
	{
		// Two-character codes, the same length as the curType prefix;
		// VeldeLiaConstants.stringArr2List turns them into the returned list.
		String[] strs = { "01", "08", "17", "18", "20", "19" };
		return VeldeLiaConstants.stringArr2List(strs);
	}

	/**
	 * @Title: getIntentData
	 * @Description: 获得Intent数据
	 * @param 
	 * @return void 返回类型
	 * @throws
	 */
	private void getIntentData()
	{
		// A local lookup of the same preferences file as the share field.
		SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		userid = share.getLong("userid", 0);
		token = share.getString("token", "");
		// 获得mac
		bundle = getIntent().getExtras();

		// Assumes the extras exist and hold a devId of at least two characters; for "12345678"
		// curType becomes "12".
		devId = bundle.getString("devId");
		// 获得当前设备的类型，给出提示
		curType = devId.substring(0, 2);
		// Assumes the local database has a row for this user and device; name is taken from the
		// bean's device type.
		DeviceListInfoBean b = deviceDao.query(String.valueOf(userid), devId);
		mac = b.getMacAddr();
		name = b.getDevType();
		location = b.getLocation();
		
		// Two fixed rows, e.g. 设备类型 with the device type and 设备序列号 with devId, which
		// showDeviceInfo later lists.
		deviceInfoList = new ArrayList<Map<String, String>>();
		
		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("name", "设备类型");
		m1.put("value", name);
		deviceInfoList.add(m1);
		
		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("name", "设备序列号");
		m2.put("value", devId);
		deviceInfoList.add(m2);
	}

	/** 
	 * @Title: initViews 
	 * @Description: 初始化控件
	 * @param 
	 * @return void 返回类型
	 * @throws 
	 */
	public void initViews()
	{

		// Null or empty locations become "" so the label reads 安装位置： instead of printing "null".
		rl_location_container = (RelativeLayout) findViewById(R.id.tv_dev_out_put_v2_setting_location_container);
		tv_location_desc = (TextView) findViewById(R.id.tv_dev_output_v2_setting_location_desc);
		if (TextUtils.isEmpty(location))
			location = "";
		tv_location_desc.setText("安装位置：" + location);

		rl_location_container.setOnClickListener(mListener);
		
		rl_update_container = (RelativeLayout) findViewById(R.id.tv_dev_out_put_v2_setting_hardware_update_container);
		tv_update_desc = (TextView) findViewById(R.id.tv_dev_output_v2_setting_hardware_update_desc);
		tv_version = (TextView) findViewById(R.id.tv_dev_output_v2_setting_current_version);
		//如果当前设备不是中继器或网关，则屏蔽固件更新功能
		if(!name.contains("中继器") && !name.contains("网关")){
			// Only the visibility changes here; the click listener is still attached below, so a
			// hidden row just cannot be tapped.
			rl_update_container.setVisibility(View.GONE);
		}
		
		rl_update_container.setOnClickListener(mListener);
		
		updateIconView = findViewById(R.id.dev_output_v2_setting_hardware_update_icon);

		//获取设备最新的固件版本号
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// The firmware lookup runs on a single-thread executor so the network call stays off the
		// main thread.
		pool.execute(new Runnable() {
			public void run() {
				String firmware = VeldeLiaWebServiceUtil.getFirmwareVersion(token, mac, devId, name);
				// A null reply or an empty "Table" array sends no message, leaving the update row
				// in its layout default state.
				if (firmware != null && !firmware.equals("{\"Table\":[]}")) {
					
						try {
							JSONObject object = null;
							// Expects {"Table":[{"fwVer":...,"latestVer":...}, ...]}; each row
							// overwrites both fields and posts a refresh, so the values present
							// when the handler runs are the ones shown.
							JSONArray array = new JSONObject(firmware).getJSONArray("Table");
							for (int i = 0; i < array.length(); i++) {
								object = new JSONObject(array.getString(i));
								fwVer = object.getString("fwVer");
								latestVer = object.getString("latestVer");
								handler.sendEmptyMessage(MANAGER_ICON_IS_SHOWN);
							}
							
						} catch (JSONException e) {
							
							// A malformed reply is only logged, and no refresh message is sent for
							// rows that were not parsed.
							e.printStackTrace();
						}
					
				}
			}
		});
		// shutdown lets the queued task finish and then ends the executor's thread; it does not
		// wait for or cancel the task.
		pool.shutdown();
		

		rl_detail_container = (RelativeLayout) findViewById(R.id.tv_dev_out_put_v2_setting_device_detail_container);
		tv_detail_desc = (TextView) findViewById(R.id.tv_dev_output_v2_setting_device_detail_desc);
		rl_detail_container.setOnClickListener(mListener);

		deleteBtn = (Button) findViewById(R.id.dev_output_v2_setting_dev_delete_btn);
		deleteBtn.setOnClickListener(mListener);

		personBtn = (Button) findViewById(R.id.dev_output_v2_setting_dev_person_btn);
		personBtn.setOnClickListener(mListener);

		//恢复出厂设置
		rl_rstoreFactorySettings_container = (RelativeLayout)findViewById(R.id.tv_dev_out_put_v2_device_restoreFactorySettings_container);
		rl_rstoreFactorySettings_container.setOnClickListener(mListener);
		
		//如果设备不是中继器或网关，则隐藏恢复出厂设置
		if(!name.contains("中继器") && !name.contains("网关")){
			// Same name test as for the update row, so repeaters and gateways get both the update
			// and the factory reset rows.
			rl_rstoreFactorySettings_container.setVisibility(View.GONE);
		}
	}

	/** 
	 * @Title: showHardwareUpdateDialog 
	 * @Description: 显示升级对话框
	 * @param 
	 * @return void 返回类型
	 * @throws 
	 */
	public void showHardwareUpdateDialog()
	{
		// Uses the custom dialog style; restoreRepeater inflates the same layout with its own
		// title and body.
		final Dialog dialog = new Dialog(DevSettingActivity.this, R.style.customDialog);
		View view = inflater.inflate(R.layout.dev_output_v2_hardware_update_dialog, null);

		dialog.setContentView(view);
		Button btn_ok = (Button) view.findViewById(R.id.dev_output_v2_hardware_update_dialog_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.dev_output_v2_hardware_update_dialog_cancel);

		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// 进行升级
				updateHardware();
				// updateHardware only starts a thread or posts a toast, so the dialog closes at
				// once while the result arrives later through the handler.
				dialog.cancel();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				dialog.cancel();
			}

		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * @Title: updateHardware
	 * @Description: 固件升级
	 * @param 
	 * @return void 返回类型
	 * @throws
	 */
	public void updateHardware()
	{
		
		// When false, no server call is made and the toast 已为最新版本 is shown.
		if(isNeedUpdate){
			
			new Thread()
			{
				@Override
				public void run()
				{
					// A return of 1 opens the upgrade screen; every other value shows 升级失败.
					if(1 == VeldeLiaWebServiceUtil.upDevice(token,mac,devId, name)){
						DevSettingActivity.this.handler.sendEmptyMessage(START_UPDATE_ACTIVITY);
					}else{
						toastString = "升级失败";
						DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
					}
					
				}
			}.start();
			
		}else{
			toastString = "已为最新版本";
			DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
		}
		
	}

	/** 
	 * @Title: deleteDevice 
	 * @Description: 删除设备，触发删除请求即可
	 * @param curType
	 * @return void 返回类型
	 * @throws 
	 */
	public void deleteDevice(String curType)
	{
		// A plain confirm dialog; the server call happens only after the positive button is
		// pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除设备");
		builder.setMessage("确定删除？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginteface, int i)
			{
				dialoginteface.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginteface, int i)
			{
				// The delete request runs on a new thread, and each result code is mapped to a
				// toast through toastString and MAKE_TOAST.
				new Thread()
				{
					@Override
					public void run()
					{
						// Result codes handled: 1 success, 2 offline, -1 no permission, 0 failure,
						// 3 still linked, 4 repeater still has devices; any other value produces
						// no toast.
						int result = VeldeLiaWebServiceUtil.deleteDevice_New(token, userid, mac, devId);
						if (1 == result)
						{
							// 删除成功 ,同时删除本地的关联关系
							toastString = "删除成功";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
							// Local cleanup happens only after the server confirms, removing the
							// device row and then this user's alarm messages for the device.
							deviceDao.delete(String.valueOf(userid), devId, mac);
							alarmMsgDB.deleteAllByUser(String.valueOf(userid), devId);
							DevSettingActivity.this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
							// Sets RESULT_CODE_SUCCESS before finishing so the calling screen can
							// tell the device is gone.
							DevSettingActivity.this.finish();
						}
						else if (2 == result)
						{
							// Offline, permission, failure, linked and non-empty repeater cases
							// all leave the screen open with only a toast.
							toastString = "设备不在线，无法删除";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}
						else if (-1 == result)
						{
							toastString = "无删除权限";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}
						else if (0 == result)
						{
							toastString = "删除失败";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}
						else if (3 == result)
						{
							toastString = "该设备已关联，请先解除关联";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}
						else if (4 == result)
						{
							toastString = "中继器下有设备，请先删除";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}
					}
				}.start();
			}
		});
		// 得到Dialog对象,显示出来
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 *  @Title: deleteRepeaterDevice
	 *  @Description: 删除中继器类设备
	 *  @param  
	 *  @return void 返回类型
	 *  @throws
	 */
	public void deleteRepeaterDevice()
	{
		// Same confirmation as deleteDevice, but the positive button runs the send-then-poll
		// WaitingDialogTool flow instead of a single request.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除设备");
		builder.setMessage("确定删除？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginteface, int i)
			{
				dialoginteface.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i)
			{
				//1.准备等待加载对话框
				WaitingDialogTool.OnConnectServer connServer = new WaitingDialogTool.OnConnectServer()
				{
					// Sends the same delete request as deleteDevice; its return code is looked up
					// in sendCmdResult for the toast text.
					@Override
					public int sendCommand()
					{
						/**
						 * 发送删除命令
						 */
						int result = VeldeLiaWebServiceUtil.deleteDevice_New(token, userid, mac, devId);
						System.out.println("发送:" + result);
						return result;
					}

					@Override
					public void refreshUISuccessed()
					{
						// Reports RESULT_CODE_SUCCESS to the caller and closes the screen once the
						// tool reports success.
						DevSettingActivity.this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
						
						//结束当前activity
						finish();
					}

					// Left empty, so a failed or timed-out delete keeps the settings screen open.
					@Override
					public void refreshUIFailed()
					{
						//如果该命令超时失败  则不更新UI
					}

					// Polled by the tool to check whether the device carried out the delete
					// command.
					@Override
					public int queryStatus()
					{
						/*
						 *  * 验证命令删除返回
						 */
						int msgCodeForDelete = WaitingDialogFinals.DELETE_PROGREMME;
						// Checks the delete command against the
						// WaitingDialogFinals.DELETE_PROGREMME message code.
						int result = VeldeLiaWebServiceUtil.verifyCommand(token, userid, mac, devId, msgCodeForDelete);
						System.out.println("查询:" + result);
						
						// Local rows are removed inside the poll as soon as the server returns 1,
						// whatever the tool then does on the UI side.
						if (result == 1)
						{
							deviceDao.delete(String.valueOf(userid), devId, mac);
							alarmMsgDB.deleteAllByUser(String.valueOf(userid), devId);
						}
						return result;
					}
				};

				//2.对话框准备就绪  配置信息
				HashMap<Integer, String> sendCmdResult = new HashMap<Integer, String>();
				// The keys are the sendCommand codes; the text for each code is what the tool
				// shows as a toast.
				sendCmdResult.put(2, "中继器不在线，无法删除");
				sendCmdResult.put(1, "删除设备命令发送成功");
				sendCmdResult.put(0, "删除设备命令发送失败");
				sendCmdResult.put(-1, "无删除权限");

				// The keys are the queryStatus codes: 1 success, 0 failure, -1 error.
				HashMap<Integer, String> queryResult = new HashMap<Integer, String>();
				queryResult.put(1, "删除设备成功");
				queryResult.put(0, "删除设备失败");
				queryResult.put(-1, "删除设备异常");

				// A fresh tool for each delete; the factory reset instead stores its tool in wdt.
				WaitingDialogTool wd = new WaitingDialogTool(DevSettingActivity.this);
				wd.setMakingToast(true);
				wd.setSendCmdResult(sendCmdResult);
				wd.setQueryResult(queryResult);
				// Following the units noted in waitingDialog, the first poll waits 1 second and
				// later polls come every 3 seconds, up to 10 polls.
				wd.setMaxQueryTime(10);
				wd.setDelayTime(1);
				wd.setPeriodTime(3);
				// Order matters: the callback is set, then createDialog builds the dialog, then
				// connecting shows it and starts the worker; the chained calls return the same
				// tool.
				wd.setBackBtnEffective(false);

				//3.启动该对话框
				wd.setConnServer(connServer).createDialog().connecting();

			}

		});
		
		// 得到Dialog对象,显示出来
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 
	 * @Title: updateLocation 
	 * @Description: 更新安装位置
	 * @param 
	 * @return void 返回类型
	 * @throws 
	 */
	public void updateLocation()
	{
		// Outside touches do not close this dialog, so only the two buttons dismiss it.
		View view = inflater.inflate(R.layout.dev_output_v2_setting_location_layout, null);
		final Dialog dialog = new Dialog(DevSettingActivity.this, R.style.customDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);

		// Declared final so the worker thread started from the OK button can read the typed text.
		final EditText editText = (EditText) view.findViewById(R.id.tv_dev_output_v2_setting_location_dialog_content);
		Button btn_ok = (Button) view.findViewById(R.id.dev_output_v2_setting_location_dialog_ok);
		// Each tap starts a new thread that validates the input and calls the server.
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 修改注册位置,更新本地数据
				new Thread()
				{
					@Override
					public void run()
					{
						// The text is read on the worker thread at the moment it runs.
						final String location_edit = editText.getText().toString();
						// Empty input shows 请输入内容 and returns without dismissing, so the user can
						// type again.
						if(location_edit==null || "".equals(location_edit)){
							toastString = "请输入内容";
							DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
						}else{
							// Return codes: 1 success, 0 failure, -1 program error, 2 no
							// permission; any other value is treated as failure.
							int returnCode = VeldeLiaWebServiceUtil.updateDevLocation(token,userid, location_edit,devId);
							if (returnCode == -1)
							{
								toastString = "程序异常，修改失败";
								DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
							}
							else if (returnCode == 0)
							{
								toastString = "修改失败";
								DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
							}
							else if (returnCode == 1)
							{
								toastString = "修改成功";
								DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
								//更新本地数据库
								deviceDao.updateLocation(userid, location_edit, devId);
								// The label and the location field change on the main thread,
								// after the local database has been updated from this worker
								// thread.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Refreshes the value so reopening the location row shows
										// what the server accepted.
										location = location_edit;
										if (TextUtils.isEmpty(location))
											location = "";
										tv_location_desc.setText("安装位置：" + location);
									}
								});
							}
							else if (returnCode == 2)
							{
								toastString = "无修改权限";
								DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
							}
							else
							{
								toastString = "修改失败";
								DevSettingActivity.this.handler.sendEmptyMessage(MAKE_TOAST);
							}
							// Closes the dialog after every server reply, success or not, but
							// never after empty input.
							dialog.dismiss();
						}
						
					}
				}.start();
			}
		});
		// Cancel closes the dialog without contacting the server or changing the location.
		Button btn_cancel = (Button) view.findViewById(R.id.dev_output_v2_setting_location_dialog_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 
	 * @Title: showDeviceInfo 
	 * @Description: 显示设备列表信息
	 * @param 
	 * @return void 返回类型
	 * @throws 
	 */
	public void showDeviceInfo()
	{
		// Shows the two rows from deviceInfoList (type and serial number) in a list inside a
		// dialog.
		View view = inflater.inflate(R.layout.dev_output_v2_setting_device_info_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_dev_output_v2_setting_dev_info);
		// A new adapter is created each time; it reads the shared deviceInfoList and keeps no
		// copy.
		lv.setAdapter(new MyAdapter());

		Dialog dialog = new Dialog(DevSettingActivity.this, R.style.customDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	
	/**
	 *  @Title: restoreRepeater
	 *  @Description: 恢复中继器出厂设置
	 *  @param 
	 *  @return void 返回类型
	 *  @throws
	 */
	public void restoreRepeater(){
		
		// Reuses the firmware update dialog layout, replacing its title and body text below.
		final Dialog dialog = new Dialog(DevSettingActivity.this, R.style.customDialog);
		View view = inflater.inflate(R.layout.dev_output_v2_hardware_update_dialog, null);

		dialog.setContentView(view);
		
		TextView txt_title = (TextView)view.findViewById(R.id.dev_output_v2_hardware_update_dialog_title);
		txt_title.setText("恢复出厂设置");
		
		TextView txt_body = (TextView)view.findViewById(R.id.dev_output_v2_hardware_update_dialog_body);
		// The body warns that a reset deletes every device under the repeater and requires Wi-Fi
		// to be configured again.
		txt_body.setText("恢复出厂设置后，中继器下所有设备将被删除，需要重新配置wifi,是否恢复？");
		
		Button btn_ok = (Button) view.findViewById(R.id.dev_output_v2_hardware_update_dialog_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.dev_output_v2_hardware_update_dialog_cancel);

		// Confirming opens the waiting dialog that sends the reset command and polls until the
		// device confirms.
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				waitingDialog();
				dialog.cancel();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				dialog.cancel();
			}

		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 *  @Title: waitingDialog
	 *  @Description: 显示恢复出厂设置的等待对话框
	 *  @param 
	 *  @return void 返回类型
	 *  @throws
	 */
	public void waitingDialog()
	{

		// 1.准备等待加载对话框
		WaitingDialogTool.OnConnectServer connServer = new WaitingDialogTool.OnConnectServer()
		{
			@Override
			public int queryStatus()
			{
				// The command code the factory reset is verified against.
				int msgCode = WaitingDialogFinals.RESTORE_FACTORY_SETTING;
				// Polls the server with the RESTORE_FACTORY_SETTING message code; the result keys
				// into queryResult.
				int result = VeldeLiaWebServiceUtil.verifyCommand(token, userid, mac, devId, msgCode);
				System.out.println("查询:" + result);
				return result;
			}

			@Override
			public int sendCommand()
			{
				System.out.println("恢复出厂设置...");
				// Its return code keys into sendCmdResult: 1 sent, 0 send failed, -1 send error.
				int result = VeldeLiaWebServiceUtil.restoreRepeater(token, userid, mac, devId);
				System.out.println("发送命令:" + result);
				return result;
			}

			@Override
			public void refreshUISuccessed()
			{
				// Broadcasts the refresh action so device lists registered for it can reload; this
				// screen stays open.
				sendBroadcast(new Intent("com.veldelia.rfdevices.refresh"));
			}

			@Override
			public void refreshUIFailed()
			{
				//do nothing
			}
		};

		// 2.对话框准备就绪  配置信息
		HashMap<Integer, String> sendCmdResult = new HashMap<Integer, String>();
		sendCmdResult.put(1, "恢复出厂设置命令发送成功");
		sendCmdResult.put(0, "恢复出厂设置命令发送失败");
		sendCmdResult.put(-1, "恢复出厂设置命令发送异常");

		HashMap<Integer, String> queryResult = new HashMap<Integer, String>();
		queryResult.put(1, "恢复出厂设置成功");
		queryResult.put(0, "恢复出厂设置失败");
		queryResult.put(-1, "恢复出厂设置异常");
		// Built with the same settings as the delete flow: toasts on, 10 polls, 1 second delay, 3
		// second period, back key off.
		wdt = new WaitingDialogTool(this);
		wdt.setMakingToast(true);// 支持自动弹出toast提示信息
		wdt.setSendCmdResult(sendCmdResult);// 设置"setConnServer()"方法中sendCommand()发送命令的几种情况,及相应的提示文字.
		wdt.setQueryResult(queryResult);// 设置"setConnServer()"方法中queryStatus()查询服务器状态结果的几种反馈值以及相应的提示文字
		wdt.setMaxQueryTime(10);// 设置查询服务器状态的最大次数
		wdt.setDelayTime(1);// 设置"query()"方法查询前等待多久,单位:秒
		wdt.setPeriodTime(3);// 设置"qeury()"方法查询结果周期的执行时间,单位:秒
		wdt.setBackBtnEffective(false);// 设置返回键是否生效
		wdt.setConnServer(connServer);// 设置连接服务器时,需要提前准备好的条件
		wdt.createDialog();// 等待提示对话框进行实例化的创建
		// connecting must follow createDialog, because createDialog builds the dialog that
		// connecting then shows.
		wdt.connecting();// 开启对话框,同时开始子线程的连接操作
	}
	
	/* 接收固件升级页面的返回结果
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 17 is the request code used when the upgrade screen is started from the handler.
        if (requestCode == 17) {
        	// Result 18 is treated as a finished upgrade; any other result leaves the version row
        	// unchanged.
        	if(resultCode == 18) {
        		// Assumes the installed firmware now equals latestVer, so it shows that value and
        		// disables further updates.
        		tv_version.setText(latestVer);
        		updateIconView.setVisibility(View.GONE);
				rl_update_container.setEnabled(false);
				isNeedUpdate = false;
        	}
        }
    }

	@Override
	public void onBackPressed()
	{
		// Returns a dedicated back code so the caller can tell a plain back from a successful
		// delete.
		setResult(ConstantUtil.SETTING_ACTIVITY_BACK_PRESSED_CODE);
		DevSettingActivity.this.finish();
	}

	/**
	 * One listener for every clickable row and button, dispatching on the view id.
	 */
	class MyListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Ids are compared with switch, so they must be compile-time constants, as in an
			// application module's R class.
			int id = v.getId();
			switch (id)
			{
				case R.id.tv_dev_out_put_v2_setting_location_container:
					updateLocation();
					break;

				case R.id.tv_dev_out_put_v2_setting_hardware_update_container:
					showHardwareUpdateDialog();
					break;

				case R.id.tv_dev_out_put_v2_setting_device_detail_container:
					showDeviceInfo();
					break;

				case R.id.dev_output_v2_setting_dev_delete_btn:
					//由于中继器和其他设备删除步骤不一样,所以这里分别处理
					System.out.println("name:" + name);
					// Devices whose curType is in the second-class list go through the
					// send-then-poll flow; all others use the single-request delete.
					if (VeldeLiaConstants.getSecondClassDevices().contains(curType))
					{
						//中继器
						deleteRepeaterDevice();
					}
					else
					{
						deleteDevice(curType);
					}
					break;
					
				case R.id.dev_output_v2_setting_dev_person_btn:
					System.out.println("name:" + name);
					// Opens PersonListActivity for this device, passing only devId.
					startActivity(new Intent(DevSettingActivity.this, PersonListActivity.class).putExtra("devId",
						DevSettingActivity.this.devId));
					break;
					
				case R.id.tv_dev_out_put_v2_device_restoreFactorySettings_container:
					restoreRepeater();
					break;
			}
		}
	}

	/**
	 * Binds deviceInfoList rows as "name : value" lines for the detail dialog.
	 */
	class MyAdapter extends BaseAdapter
	{

		class DevInfoHolder
		{
			TextView tvDevInfo;
		}
		
		@Override
		public int getCount()
		{
			// Assumes deviceInfoList is not null, which holds once getIntentData has run in
			// onCreate.
			return deviceInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null for an empty or missing list rather than throwing.
			if(deviceInfoList == null || deviceInfoList.size() == 0)
				return null;
			return deviceInfoList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, since rows are found by position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			// 引入布局
			if (convertView == null)
			{
				// A new row view is inflated only when no recycled view is given; its holder
				// caches the TextView.
				DevInfoHolder holder = new DevInfoHolder();
				View view = LayoutInflater.from(DevSettingActivity.this).inflate(R.layout.dev_output_v2_setting_dev_info_item,
						null);
				holder.tvDevInfo = (TextView) view.findViewById(R.id.tv_dev_output_v2_setting_dev_info_dialog_content);

				// The name and value from the row map are joined with " : ", e.g. "设备序列号 :
				// 12345678".
				Map<String, String> m = deviceInfoList.get(position);
				String name = m.get("name");
				String value = m.get("value");

				holder.tvDevInfo.setText(name + " : " + value);
				
				// Storing the holder in the tag lets recycled views skip findViewById.
				view.setTag(holder);
				convertView = view;
			}
			else
			{
				// Recycled views keep the holder from their first binding, so only the text is
				// rebound for the new position.
				DevInfoHolder holder = (DevInfoHolder) convertView.getTag();
				Map<String, String> m = deviceInfoList.get(position);
				holder.tvDevInfo.setText(m.get("name") + " : " + m.get("value"));
			}
			return convertView;
		}

	}

	@Override
	protected void onDestroy()
	{
		// Nothing of its own to release: the firmware executor is already shut down and worker
		// threads are not tracked.
		super.onDestroy();
	}

}
