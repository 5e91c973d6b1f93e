/*
 * Handles push broadcasts, but only once a user id is saved in the config preferences. A data
 * payload is either a refresh signal, which is re-sent as its own broadcast, or JSON for a device
 * event, which becomes an AlarmMessage. parseMessage hands that message to the static listeners or
 * stores it. showNotify_new posts a notification and switches on a device alarm when the text is
 * alarm-type. A client id is uploaded together with the app version code on a background thread.
 */
package com.veldelia.android.eipush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veldelia.android.activity.VeldeLiaHomePage;
import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.TextUtils;
import com.veldelia.android.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *    接收个推消息
 */
public class PushMsgReceiver extends BroadcastReceiver {


	public Context ctx;

	//广播action
	public static final String action = "com.veldelia.android.refresh";


	public static final String TAG = PushMsgReceiver.class.getSimpleName();

	public static final int NOTIFY_ID = 0;
	/**
	 * Static, so the count is shared by all instances and only grows; each posted notification
	 * adds one and shows the total in the title.
	 */
	public static int mNewNum = 0;

	/**
	 * Static lists shared by every receiver instance; parseMessage walks the first two in order
	 * for each message.
	 */
	public static ArrayList<onNewMessageListener> msgListeners = new ArrayList<PushMsgReceiver.onNewMessageListener>();
	public static ArrayList<onNewRFMsgListener> iMsgRFListeners = new ArrayList<PushMsgReceiver.onNewRFMsgListener>();
	public static ArrayList<onBindListener> bindListeners = new ArrayList<PushMsgReceiver.onBindListener>();


	private int numMessages = 0;

	public PushMsgReceiver(){

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//从intent中得到分析数据
		ctx = context;
		Bundle bundle = intent.getExtras();

		// A saved user id of 0, the default when none is stored, means nobody is logged in, so
		// every broadcast is dropped.
		SharedPreferences config = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		final long userid = config.getLong("userid", 0);
		final String token = config.getString("token", "");
		if (0 == userid) {
			return;
		}
		int action_id = bundle.getInt("action");
		switch (action_id) {
			case 10001: // 消息数据
				System.out.println("-----------PushMsgReceiver："+ "PushConsts.GET_MSG_DATA" +"-----------");
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				String timestamp = TimeUtil.getChatTime(bundle.getLong("timestamp"));
				if (payload != null) {
					String data = new String(payload);

					// When getEncoding reports UTF-8, the same bytes are decoded again as GBK; if
					// that throws, the first decode is kept.
					boolean isUTF8 = TextUtils.getEncoding(data).equals("UTF-8");
					// 判断格式，发现是UTF-8格式时，将内容转换成GBK格式
					if (isUTF8) {
						try {
							data = new String(payload, "GBK");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					Log.d("GetuiSdkDemo", "Got Payload:" + data);

					// The refresh signal is re-sent as a broadcast with that action and skips JSON
					// parsing.
					if (data.equals(action)) {
						Intent refreshIntent = new Intent(action);
						ctx.sendBroadcast(refreshIntent);//发送广播
						return;
					}
					SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// A missing key, or a time that doesn't fit the pattern, ends processing
						// here with a printed stack trace and no notification.
						JSONObject mesageObj = new JSONObject(data);
						String devId = mesageObj.getString("devId");
						String devStatus = mesageObj.getString("devType") + " " + mesageObj.getString("devStatus");
						String recvTime = mesageObj.getString("time");
						String dataValue = mesageObj.getString("dataValue");
						String description = mesageObj.getString("note");
						// Now is formatted to whole seconds and parsed back, so currentMillis has
						// no millisecond part.
						String currentTime = dataFormat.format(new Date());
						Date currentDate = dataFormat.parse(currentTime);
						long currentMillis = currentDate.getTime();
						Date recvDate = dataFormat.parse(recvTime);
						long recvMillis = recvDate.getTime();
						AlarmMessage messageObject = new AlarmMessage(userid,devId, description, recvTime, devStatus, true, false);
						// Values from 0 to 1 are scaled by 700 and others are kept, both truncated
						// to an int: 0.5 gives 350, 1 gives 700, 12.8 gives 12.
						if (Double.valueOf(dataValue)>=0&&Double.valueOf(dataValue)<=1) {
							messageObject.setDataValue(String.valueOf((new Double((Double.valueOf(dataValue))*700)).intValue()));
						}else {
							messageObject.setDataValue(String.valueOf((new Double((Double.valueOf(dataValue))).intValue())));
						}
						// The constructor got the device's time, but the stored time becomes the
						// local receive time.
						messageObject.setRecvTime(currentTime);//只有即时接收到的报警需要改变时间

						parseMessage(messageObject);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				break;
			// This case has no break and falls into default, which only breaks.
			case 10002: // 获取ClientID
				System.out.println("-----------PushMsgReceiver："+ "PushConsts.GET_CLIENTID" +"-----------");
				String cid = bundle.getString("clientid");
				if (cid != null) {
					// The upload calls run on a new thread because onReceive runs on the main
					// thread; the version code is sent whether or not the client id update returns
					// 1.
					new Thread(){
						public void run() {
							int success = VeldeLiaWebServiceUtil.UpdataClientID(token, cid, userid);

							int currentVersionCode = getVersionCode(MyApplication.getInstance());
							//上传app版本号
							VeldeLiaWebServiceUtil.updateSoftVersion(token,userid,currentVersionCode);

							if (1 == success) {
								Log.i("UpdataClientID", "成功上传ClientID: "+ cid);
							}
						}
					}.start();
				}

			default:
				break;
		}
	}


	public interface onNewMessageListener {
		public void onNewMessage(AlarmMessage message);
	}

	public interface onBindListener {
		public void onBind(String devId, int code);
	}

	public interface onNewRFMsgListener {
		public void onNewRFMsg(AlarmMessage message);
	}

	private void parseMessage(AlarmMessage messageObject) {
		// With any message listener, each listener gets the message and one notification is posted
		// per listener, and nothing is written to the database; only when there are none is the
		// message stored under _alarmsg. RF listeners add one more notification each, so two
		// message listeners and one RF listener post three notifications and raise mNewNum by
		// three.
		if (msgListeners.size() > 0) {
			for (int i = 0; i < msgListeners.size(); i++) {
				msgListeners.get(i).onNewMessage(messageObject);
				showNotify_new(messageObject);
			}
		} else {
			MyApplication.getInstance().getAlarmMessageDB().addMessage("_alarmsg", messageObject);
			showNotify_new(messageObject);
		}
		if (iMsgRFListeners.size() > 0) {
			for (int i = 0; i < iMsgRFListeners.size(); i++) {
				iMsgRFListeners.get(i).onNewRFMsg(messageObject);
				showNotify_new(messageObject);
			}
		}
	}

	private void showNotify_new(AlarmMessage message) {
		mNewNum++;
		MyApplication app=MyApplication.getInstance();
		String text = message.getNote() + ":" + message.getMessage();
		long when = System.currentTimeMillis();
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);

		// 设置通知的一些参数
		mBuilder.setContentTitle(app.getSpUtil().getNick()+" (" + mNewNum + "条新消息)" ) // 设置通知栏标题
				.setContentText(text)
				.setSmallIcon(R.drawable.ic_security) // 设置通知小ICON
				.setDefaults(Notification.DEFAULT_ALL)
				.setLights(Color.RED, 200, 200)
				.setVibrate(new long[]{0, 200, 200, 200,200,200})
				.setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
				.setPriority(Notification.PRIORITY_HIGH);

		//	检测系统版本是否8.0以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//创建通知渠道
			mBuilder.setChannelId("channel_01");
			NotificationChannel channel = new NotificationChannel("channel_01", "通知", NotificationManager.IMPORTANCE_HIGH);
			channel.shouldShowLights();
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(Color.RED);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			channel.setShowBadge(true);
			channel.setBypassDnd(true);
			channel.canBypassDnd();
			channel.setVibrationPattern(new long[] { 100, 200, 300, 400});
			//创建通知渠道
			manager.createNotificationChannel(channel);
		}
		//检测是否产生报警信息，如果报警，向报警设备发送动作讯号。

		if (message.getMessage().contains("报警")||message.getMessage().contains("动作")) {
			VeldeliaDBHelper mDBHelper = VeldeliaDBHelper.getInstance(MyApplication.getInstance());
			IDeviceInfoDao deviceInfoDao = new DeviceInfoDaoImpl(mDBHelper);
			String devId = message.getDevid();
			// The first two characters of the device id pick the class, so an id shorter than two
			// characters throws StringIndexOutOfBoundsException.
			String headString = devId.substring(0, 2);
			if (VeldeLiaConstants.getSecondClassDevices().contains(headString)) {
				// Second-class devices switch on the alarm of their RF id, falling back to the
				// device id when no RF id is found.
				String pidString = deviceInfoDao.getRFIdById(devId);
				deviceInfoDao.alarmOn(pidString != null ? pidString : devId);
			}else {
				deviceInfoDao.alarmOn(devId);
			}
		}

		Intent notificationIntent = new Intent(app, VeldeLiaHomePage.class);
		//设置后，首页首先出现，只有主页存在才行
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and a fixed target mean every notification reuses the same PendingIntent
		// to open the home page.
		PendingIntent contentIntent = PendingIntent.getActivity(app, 0, notificationIntent, 0);

		// NOTIFY_ID is always 0, so each notification replaces the previous one, and the title
		// count tells how many arrived.
		mBuilder.setContentIntent(contentIntent);
		// 发起通知
		manager.notify(NOTIFY_ID, mBuilder.build()); // 通过通知管理器发送通知
	}

	private int getVersionCode(Context context)//获取版本号(内部识别号)
	{
		int versionCode = 0;
		try {
			// Looks up the version code of the named package; when that package isn't found, the
			// code stays 0.
			versionCode = context.getPackageManager().getPackageInfo("com.veldelia.android.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
