/*
 * Gives callers one shared PushManager that forwards start, registration, stop, keep-alive,
 * reconnect, unsubscribe and publish requests to the matching static PushService action, passing
 * along the Context each call supplies. The instance is created when the class loads, so
 * getInstance returns that object.
 */
package com.veldelia.android.eipush;

import android.content.Context;

/**
 * 消息推送管理器
 */
public class PushManager {

	/**
	 * Written only by initialize; the other methods use the Context they are given instead.
	 */
	private Context mContext;







	/**

	 * 用于保存单例对象

	 */

	private static PushManager pushManager = new PushManager();



	/***

	 * 获取单例对象

	 * @return

	 */

	public static PushManager getInstance(){

		if(pushManager == null){

			synchronized (pushManager){

				pushManager = new PushManager();

			}

		}

		return pushManager;

	}







	/**

	 * 描述：系统初始化入口.

	 */

	public void initialize(Context context) {

		this.mContext=context;

		PushService.actionStart(context);

	}



	/**

	 * 描述：客户端注册.

	 */

	public void register(Context context) {

		PushService.actionRegister(context);

	}



	/**

	 * 描述：关闭服务，停止心跳.

	 */

	public void stopService(Context context) {

		PushService.actionStop(context);

	}



	/**

	 * 描述：发送PING保活.

	 */

	public void keepAlive(Context context) {

		PushService.actionPing(context);

	}



	/**

	 * 描述：重新连接服务器.

	 */

	public void actionReconnect(Context context) {

		PushService.actionReconnect(context);

	}



	/**

	 * 描述：取消订阅消息.

	 */

	public void actionUnSubscribe(Context context) {

		PushService.actionUnSubscribe(context);

	}



	/**

	 * describe：发布消息

	 * @param msg

	 * @param topic

	 */

	public void publish(Context context,String msg, String topic) {

		// Text and topic are handed on as given, after the Context.
		PushService.actionPublish(context, msg, topic);

	}







}
