/*
 * Lists the logged-in user's devices. The fragment first shows rows saved in the local database,
 * then a worker thread fetches the server list, rewrites the database, keeps firmware versions in
 * memory and posts MSG_LOADED so the main thread reloads from the database. Refresh broadcasts
 * repeat the server load. A tap opens a screen picked by substrings of the device type name. After
 * each reload, unread alarm counts are shown per device and their total is reported to the host
 * activity.
 */
package com.veldelia.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.device_chart.DeviceChartMainActivityMutil;
import com.veldelia.android.device_chart.DeviceChartMainActivitySingle;
import com.veldelia.android.device_output.DeviceOutputSingle;
import com.veldelia.android.device_output.RepeaterIntrusion;
import com.veldelia.android.device_output.RepeaterSmoke;
import com.veldelia.android.device_output.activity.DevSettingActivity;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.database.dao.AlarmMessageDB;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备列表
 */
public class VeldeLiaDeviceCenterActivity extends Fragment {
	/**
	 * Posted by the loader thread once the database has been rewritten.
	 */
	private static final int MSG_LOADED = 1;
	/**
	 * Request code for the chart screens; onActivityResult reloads for every code.
	 */
	private static final int CHART_REQUEST_CODE = 160;
	/**
	 * Shown in the add dialog, and the chosen text is saved as "currentType".
	 */
	private static final String[] DEVICE_TYPES = { "甲烷气体探测器", "丙烷气体探测器", "一氧化碳气体探测器", "氢气气体探测器",
			"多功能感烟探测器", "可燃气体探测器", "依爱无线中继器", "6037型智能网关" };

	/**
	 * Implemented by the host activity to receive the total unread count.
	 */
	public interface OnUnReadMessageUpdateListener {
		void unReadMessageUpdate(int count);
	}

	/**
	 * Stays null when the host does not implement the interface, and then totals are not reported.
	 */
	private OnUnReadMessageUpdateListener mListener;
	private DeviceInfoDaoImpl mDeviceDao;
	/**
	 * Read from the "config" preferences; 0 means nobody is logged in and the server load is
	 * skipped.
	 */
	private long mUserId;
	private String mToken;
	/**
	 * Backing list for the adapter, cleared and refilled only by showLocalDevices.
	 */
	private final List<DeviceListInfoBean> mDevices = new ArrayList<DeviceListInfoBean>();
	/**
	 * Replaced as a whole on each recount; it maps device id to unread count.
	 */
	private Map<String, Integer> mUnread = new HashMap<String, Integer>();
	/**
	 * Concurrent because the loader thread writes it while version() reads it on the main thread;
	 * entries are [fwVer, latestVer].
	 */
	private final Map<String, String[]> mVersions = new ConcurrentHashMap<String, String[]>();
	private DeviceAdapter mAdapter;

	/**
	 * Any of the three refresh actions starts a new server load.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadFromServer();
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The isAdded check keeps a late message from touching the database or list after the
			// fragment has left its activity.
			if (msg.what == MSG_LOADED && isAdded()) {
				showLocalDevices();
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnUnReadMessageUpdateListener) {
			mListener = (OnUnReadMessageUpdateListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		mUserId = sp.getLong("userid", 0);
		mToken = sp.getString("token", "");
		mDeviceDao = new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(getActivity()));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelia.refresh");
		filter.addAction("com.veldelia.android.refresh");
		filter.addAction("com.veldelia.rfdevices.refresh");
		// Registered on the activity, so it must be removed in onDestroy.
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.veldelia_devicecenter_fragment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_devicecenter_list);
		mAdapter = new DeviceAdapter();
		listView.setAdapter(mAdapter);
		listView.setEmptyView(view.findViewById(R.id.tv_devicecenter_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openDevice(mDevices.get(position));
			}
		});
		view.findViewById(R.id.btn_devicecenter_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDeviceType();
			}
		});
		// Local rows appear at once, and the server result replaces them when it arrives.
		showLocalDevices();
		loadFromServer();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Alarm counts are recounted each time the fragment resumes and when it becomes visible
		// again.
		updateUnreadCounts();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateUnreadCounts();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever screen returns and with any result, the list is reloaded from the database.
		showLocalDevices();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/** 打开设备对应的界面 */
	private void openDevice(DeviceListInfoBean bean) {
		// A null type becomes "", which matches no branch, so nothing opens.
		String type = bean.getDevType() == null ? "" : bean.getDevType();
		// Ids shorter than two characters are ignored, as in updateUnreadCounts.
		if (bean.getDevId() == null || bean.getDevId().length() < 2) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("devId", bean.getDevId());
		bundle.putString("mac", bean.getMacAddr());
		Class<?> screen;
		int requestCode;
		// Branch order matters: "多功能感烟探测器" contains "感烟", so it has to be caught by the exact
		// match in the next branch before the plain "感烟" test.
		if (type.contains("甲烷") || type.contains("可燃气")) {
			screen = DeviceOutputSingle.class;
			requestCode = ConstantUtil.NATURAL_GAS_REQUEST_CODE;
			bundle.putString("name", type);
			bundle.putString("latestVer", version(bean, 1));
		} else if (type.contains("一氧化碳") || type.contains("丙烷") || type.contains("氢气") || type.equals("多功能感烟探测器")) {
			// Only the exact multi-function smoke type gets the multi chart; the carbon monoxide,
			// propane and hydrogen types get the single chart.
			screen = type.equals("多功能感烟探测器") ? DeviceChartMainActivityMutil.class : DeviceChartMainActivitySingle.class;
			requestCode = CHART_REQUEST_CODE;
			bundle.putString("name", type);
			bundle.putString("fwVer", version(bean, 0));
			bundle.putString("latestVer", version(bean, 1));
		} else if (type.contains("感烟")) {
			screen = RepeaterSmoke.class;
			requestCode = ConstantUtil.SMOKE_REQUEST_CODE;
			bundle.putString("devType", type);
			String parent = mDeviceDao.getRFIdById(bean.getDevId());
			// The first two characters of the parent RF id are passed, or null when the lookup
			// returns null.
			bundle.putString("repeaterType", parent == null ? null : parent.substring(0, 2));
		} else if (type.contains("入侵")) {
			screen = RepeaterIntrusion.class;
			requestCode = ConstantUtil.INTRUSION_REQUEST_CODE;
		} else if (type.contains("中继器") || type.contains("网关")) {
			screen = DevSettingActivity.class;
			requestCode = ConstantUtil.REPEATER_REQUEST_CODE;
			// Repeater and gateway screens receive only devId.
			bundle.remove("mac");
		} else {
			return;
		}
		startActivityForResult(new Intent(getActivity(), screen).putExtras(bundle), requestCode);
	}

	/** 服务器上的固件版本（0：当前版本，1：最新版本），未知时两者相同 */
	private String version(DeviceListInfoBean bean, int index) {
		String[] versions = mVersions.get(bean.getDevId());
		return versions == null ? "" : versions[index];
	}

	/** 选择要添加的设备类型，进入WiFi配置界面 */
	private void chooseDeviceType() {
		new AlertDialog.Builder(getActivity()).setTitle("添加设备").setItems(DEVICE_TYPES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putString("currentType", DEVICE_TYPES[which]);
				// The gateway type also saves its access-point name and password from string
				// resources.
				if (DEVICE_TYPES[which].equals("6037型智能网关")) {
					editor.putString("devap", getString(R.string.gateway_ap)).putString("ap_psd", getString(R.string.gateway_ap_psd));
				}
				// commit writes synchronously, so the values are stored before the add screen
				// starts.
				editor.commit();
				startActivity(new Intent(getActivity(), VeldeLiaDevicesAdd.class));
			}
		}).show();
	}

	/** 显示本地保存的设备 */
	private void showLocalDevices() {
		mDevices.clear();
		// A null result leaves the list empty.
		List<DeviceListInfoBean> local = mDeviceDao.queryAll(String.valueOf(mUserId));
		if (local != null) {
			mDevices.addAll(local);
		}
		updateUnreadCounts();
	}

	/** 从服务器获取设备列表，替换本地保存的设备 */
	private void loadFromServer() {
		if (mUserId == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// This runs on the worker thread; a null response returns early and leaves the
				// database and list unchanged.
				String json = VeldeLiaWebServiceUtil.getAllEquipment(mToken, mUserId);
				if (json == null) {
					return;
				}
				try {
					JSONArray table = new JSONObject(json).getJSONArray("Table");
					String userId = String.valueOf(mUserId);
					List<DeviceListInfoBean> beans = new ArrayList<DeviceListInfoBean>();
					for (int i = 0; i < table.length(); i++) {
						// Each element is read as text and parsed as its own object.
						JSONObject row = new JSONObject(table.getString(i));
						DeviceListInfoBean bean = new DeviceListInfoBean();
						bean.setUserId(userId);
						bean.setDevId(row.optString("devId"));
						bean.setDevType(row.optString("devType"));
						bean.setLocation(row.optString("location"));
						bean.setIsOnline(row.optInt("online"));
						bean.setMacAddr(row.optString("macAddr"));
						bean.setRank(row.optInt("rank"));
						bean.setShared(row.optInt("isShared"));
						bean.setUserName(row.optString("userName"));
						bean.setImei(row.optString("imei"));
						mVersions.put(bean.getDevId(), new String[] { row.optString("fwVer"), row.optString("latestVer") });
						DeviceListInfoBean old = mDeviceDao.query(userId, bean.getDevId());
						// A local "YES" sound flag wins over the server; otherwise the server's
						// isSound is used, defaulting to "NO". For example, local YES with server
						// NO stays YES.
						bean.setIsSound(old != null && "YES".equals(old.getIsSound()) ? "YES" : row.optString("isSound", "NO"));
						beans.add(bean);
					}
					// The old rows are deleted only after every row parsed, so a parse error
					// leaves the stored list untouched.
					mDeviceDao.deleteAll(userId);
					for (DeviceListInfoBean bean : beans) {
						mDeviceDao.insert(bean);
					}
					// The list is refreshed on the main thread through mHandler.
					mHandler.sendEmptyMessage(MSG_LOADED);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 统计每个设备的未读报警消息，总数报告给主页 */
	private void updateUnreadCounts() {
		AlarmMessageDB alarmMessageDB = MyApplication.getInstance().getAlarmMessageDB();
		List<String> devIds = new ArrayList<String>();
		int total = 0;
		for (DeviceListInfoBean bean : mDevices) {
			// Ids shorter than two characters are left out of both the total and the per-device
			// map.
			if (bean.getDevId() != null && bean.getDevId().length() >= 2) {
				devIds.add(bean.getDevId());
				total += alarmMessageDB.getUnreadedMsgsCountByDevId(bean.getDevId());
			}
		}
		Map<String, Integer> unread = alarmMessageDB.getDeviceUnReadMsgs(devIds);
		// A null map becomes empty, so getView's lookups still work.
		mUnread = unread == null ? new HashMap<String, Integer>() : unread;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The total is reported only while the fragment is attached and has a listener.
		if (mListener != null && isAdded()) {
			mListener.unReadMessageUpdate(total);
		}
	}

	/**
	 * Picks an icon from the first two characters of the id, for example "15…" gives the gas icon;
	 * null, short or unlisted ids fall back to the natural gas icon.
	 */
	private static int deviceIcon(String devId) {
		String type = devId == null || devId.length() < 2 ? "" : devId.substring(0, 2);
		switch (type) {
		case "01":
		case "03":
			return R.drawable.smoke_detector_icon;
		case "08":
			return R.drawable.intrusion_detector_icon;
		case "13":
		case "14":
		case "23":
		case "30":
			return R.drawable.lora_smoke_h12_online;
		case "15":
			return R.drawable.lora_gas_online;
		case "17":
			return R.drawable.alarm_button_online;
		case "18":
			return R.drawable.magentic_switch_online;
		case "19":
			return R.drawable.infre_red_online;
		case "20":
			return R.drawable.water_immersion_online;
		case "33":
			return R.drawable.nb_smoke_8014n_online;
		default:
			return R.drawable.natural_gas_icon;
		}
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused when the list supplies one, and every field is set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.veldelia_devicecenter_item, parent, false);
			}
			DeviceListInfoBean bean = mDevices.get(position);
			((TextView) convertView.findViewById(R.id.tv_devicecenter_name)).setText(bean.getDevType());
			((TextView) convertView.findViewById(R.id.tv_devicecenter_mac)).setText(bean.getLocation());
			((TextView) convertView.findViewById(R.id.tv_devicecenter_online)).setText(bean.getIsOnline() == 1 ? "在线" : "离线");
			((ImageView) convertView.findViewById(R.id.iv_device_logo)).setImageResource(deviceIcon(bean.getDevId()));
			// Null when the device has no entry; the badge then stays hidden, and it shows only
			// for counts above 0.
			Integer count = mUnread.get(bean.getDevId());
			TextView unread = (TextView) convertView.findViewById(R.id.tv_devicecenter_unread);
			unread.setText(String.valueOf(count));
			unread.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
			// The alarm marker shows only when isSound is exactly "YES".
			convertView.findViewById(R.id.tv_devicecenter_alarm).setVisibility("YES".equals(bean.getIsSound()) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
