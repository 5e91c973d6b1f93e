/*
 * Restarts PushService from a range of system broadcasts, so the push connection comes back after
 * boot, network, power, unlock, Wifi or media events. Every branch except the clock tick calls
 * PushService.actionStart unless isServiceRunning is true. The tick branch alone checks the
 * running services and sets the flag, then starts the service when it is missing.
 */
package com.veldelia.android.eipush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	//Service运行时，为了防止系统关机或其他原因导致系统回收内存，在多种安卓广播情况下进行判断Service的活性，如果死了立即启动
	//设置判断变量
	private boolean isServiceRunning = false;



	/**
	 * Each if tests its own action, and an intent carries one action, so at most one branch runs
	 * per call.
	 */
	@Override

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if(Intent.ACTION_BOOT_COMPLETED.equals(action)){

			System.out.println("手机开机了....");

			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}

		}

		/**

		 * 当网络发生变化的时候 判断是否需要重启服务

		 */

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			System.out.println("网络发生了变化....");

			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}



		}

		if(Intent.ACTION_USER_PRESENT.equals(action))	// 手机被唤醒

		{
			System.out.println("手机被唤醒了....");
			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}



		}

		if(Intent.ACTION_MEDIA_MOUNTED.equals(action))	// 手机正在扫描

		{
			System.out.println("手机正在扫描....");
			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}



		}

		if(Intent.ACTION_POWER_CONNECTED.equals(action))	// 已插入外部电源

		{
			System.out.println("已插入外部电源....");
			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}



		}

		if(Intent.ACTION_POWER_DISCONNECTED.equals(action))	// 已断开外部电源

		{
			System.out.println("已断开外部电源....");
			//判断服务是否存在

			if(!isServiceRunning){

				PushService.actionStart(context);

			}
        }
		if(Intent.ACTION_TIME_TICK.equals(action))	// 系统广播

		{
			System.out.println("系统广播....");
			//判断服务是否存在
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// On newer Android versions this list holds only the app's own services, which still
			// includes PushService when it runs.
			List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
			// 获取后台运行的服务列表
			isServiceRunning = false;
			for (ActivityManager.RunningServiceInfo info : list) {
				// The class name is compared as a fixed string, so moving or renaming PushService
				// makes the check fail and restarts the service on every tick.
				if ("com.veldelia.android.eipush.PushService".equals(info.service.getClassName())) {
					// Each tick clears the flag first, so a service that has died since is started
					// again.
					isServiceRunning = true;
					System.out.println("依爱云推服务正常....");
					break;
				}
			}
			// ACTION_TIME_TICK arrives once a minute, so while this receiver is registered for it,
			// a dead service is started again within about a minute.
			if (!isServiceRunning) {
				PushService.actionStart(context);
			}



		}
		if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))	// 点击Home键
		{
			System.out.println("点击Home键....");
			//判断服务是否存在
			if(!isServiceRunning){
				PushService.actionStart(context);
			}
			
		}
		if(Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action))	// 媒体扫描开始时
		{
			System.out.println("媒体扫描开始时....");
			//判断服务是否存在
			if(!isServiceRunning){

				PushService.actionStart(context);

			}
			
		}
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))	// Wifi连接状态变化
		{
			System.out.println("Wifi连接状态变化....");
			//判断服务是否存在
			if(!isServiceRunning){

				PushService.actionStart(context);

			}
		}
		if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))	// Wifi打开关闭
		{
			System.out.println("Wifi打开关闭....");
			//判断服务是否存在
			if(!isServiceRunning){

				PushService.actionStart(context);

			}
		}
		
		
	}

}
