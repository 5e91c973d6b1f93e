/*
 * Keeps an MQTT client subscribed to the logged-in user's topic and forwards arrivals to
 * PushMsgReceiver as broadcasts. The static action helpers start the service with an action
 * intent. onStartCommand queues each intent on one HandlerThread, so handle, connect, subscribe
 * and close run one at a time. Incoming messages and the client id report are sent as broadcasts
 * posted to the main thread.
 */
package com.veldelia.android.eipush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * 推送服务：连接MQTT服务器，订阅当前用户的消息，收到的消息交给 PushMsgReceiver
 */
public class PushService extends Service implements MqttCallbackExtended {
	private static final String ACTION_START = "com.veldelia.android.eipush.START";
	private static final String ACTION_REGISTER = "com.veldelia.android.eipush.REGISTER";
	private static final String ACTION_STOP = "com.veldelia.android.eipush.STOP";
	private static final String ACTION_PING = "com.veldelia.android.eipush.PING";
	private static final String ACTION_RECONNECT = "com.veldelia.android.eipush.RECONNECT";
	private static final String ACTION_UNSUBSCRIBE = "com.veldelia.android.eipush.UNSUBSCRIBE";
	private static final String ACTION_PUBLISH = "com.veldelia.android.eipush.PUBLISH";
	/**
	 * The broker URL comes from a JVM system property, defaulting to a local broker on the
	 * standard MQTT port 1883.
	 */
	private static final String BROKER_URL = System.getProperty("veldelia.mqtt.url", "tcp://127.0.0.1:1883");

	private MqttClient mClient;
	private String mTopic;
	private Handler mWorker;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static void actionStart(Context context) {
		send(context, ACTION_START);
	}

	public static void actionRegister(Context context) {
		send(context, ACTION_REGISTER);
	}

	public static void actionStop(Context context) {
		send(context, ACTION_STOP);
	}

	public static void actionPing(Context context) {
		send(context, ACTION_PING);
	}

	public static void actionReconnect(Context context) {
		send(context, ACTION_RECONNECT);
	}

	public static void actionUnSubscribe(Context context) {
		send(context, ACTION_UNSUBSCRIBE);
	}

	public static void actionPublish(Context context, String msg, String topic) {
		context.startService(new Intent(context, PushService.class).setAction(ACTION_PUBLISH)
				.putExtra("msg", msg).putExtra("topic", topic));
	}

	private static void send(Context context, String action) {
		context.startService(new Intent(context, PushService.class).setAction(action));
	}

	/** 用户的消息主题 */
	public static String topicOf(long userId) {
		// e.g. user 42 subscribes to "veldelia/42".
		return "veldelia/" + userId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("PushService");
		thread.start();
		mWorker = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		post(intent);
		// START_STICKY lets the system restart the service with a null intent, which handle treats
		// as a start.
		return START_STICKY;
	}

	private void post(final Intent intent) {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				try {
					handle(intent);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void handle(Intent intent) throws MqttException {
		// A null intent or a missing action falls back to start, and the default branch also
		// covers any unrecognized action.
		String action = intent == null || intent.getAction() == null ? ACTION_START : intent.getAction();
		switch (action) {
		case ACTION_REGISTER:
			subscribe();
			break;
		case ACTION_STOP:
			close();
			stopSelf();
			break;
		case ACTION_PING:
			// Ping reconnects and resubscribes only when the client is missing or disconnected;
			// otherwise it does nothing.
			if (mClient == null || !mClient.isConnected()) {
				connect();
				subscribe();
			}
			break;
		case ACTION_RECONNECT:
			if (mClient != null && mClient.isConnected()) {
				// Disconnecting first makes connect's isConnected check fail, so it connects again
				// on the same client.
				mClient.disconnect();
			}
			connect();
			subscribe();
			break;
		case ACTION_UNSUBSCRIBE:
			unsubscribe();
			break;
		case ACTION_PUBLISH:
			connect();
			// Publishes with QoS 1 and not retained, after making sure the client is connected;
			// the text is sent as UTF-8 bytes.
			mClient.publish(intent.getStringExtra("topic"), intent.getStringExtra("msg").getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, false);
			break;
		default:
			connect();
			subscribe();
			break;
		}
	}

	private void close() throws MqttException {
		// Unsubscribing runs first, while the client may still be connected, since unsubscribe
		// skips the broker call when it is not; the client is then closed and dropped so the next
		// connect builds a new one.
		unsubscribe();
		if (mClient != null) {
			if (mClient.isConnected()) {
				mClient.disconnect();
			}
			mClient.close();
			mClient = null;
		}
	}

	private void connect() throws MqttException {
		if (mClient == null) {
			mClient = new MqttClient(BROKER_URL, clientId(), new MemoryPersistence());
			mClient.setCallback(this);
		}
		if (!mClient.isConnected()) {
			MqttConnectOptions options = new MqttConnectOptions();
			// A clean session makes the broker forget subscriptions between connections, which is
			// why connectComplete issues a register after each automatic reconnect.
			options.setCleanSession(true);
			options.setAutomaticReconnect(true);
			mClient.connect(options);
		}
	}

	/** 订阅当前登录用户的主题，并上报ClientID */
	private void subscribe() throws MqttException {
		// A stored user id of 0 yields no topic: the old topic is unsubscribed and nothing new is
		// subscribed.
		long userId = getSharedPreferences("config", MODE_PRIVATE).getLong("userid", 0);
		if (mClient == null || !mClient.isConnected()) {
			return;
		}
		String topic = userId == 0 ? null : topicOf(userId);
		// Switching users unsubscribes the previous topic before subscribing the new one;
		// resubscribing the same topic skips that step.
		if (mTopic != null && !mTopic.equals(topic)) {
			unsubscribe();
		}
		if (topic == null) {
			return;
		}
		mClient.subscribe(topic, 1);
		mTopic = topic;
		final Intent intent = new Intent(this, PushMsgReceiver.class);
		// Each successful subscribe reports the client id with action code 10002.
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId());
		broadcast(intent);
	}

	private void unsubscribe() throws MqttException {
		if (mTopic != null && mClient != null && mClient.isConnected()) {
			mClient.unsubscribe(mTopic);
		}
		mTopic = null;
	}

	/** 每次安装一个固定的ClientID，不超过23个字符 */
	private String clientId() {
		SharedPreferences sp = getSharedPreferences("push", MODE_PRIVATE);
		String id = sp.getString("clientid", null);
		if (id == null) {
			// "vd" plus 20 hex characters gives a 22-character id, stored with commit so later
			// calls reuse it.
			id = "vd" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString("clientid", id).commit();
		}
		return id;
	}

	private void broadcast(final Intent intent) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		if (reconnect) {
			// Posted through the worker queue rather than run here, so subscription work stays on
			// the worker thread.
			post(new Intent(ACTION_REGISTER));
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		Intent intent = new Intent(this, PushMsgReceiver.class);
		intent.putExtra("action", 10001);
		// Arrivals use action code 10001; the topic travels in the taskid extra and the receive
		// time in timestamp.
		intent.putExtra("payload", message.getPayload());
		intent.putExtra("taskid", topic);
		intent.putExtra("messageid", String.valueOf(message.getId()));
		intent.putExtra("timestamp", System.currentTimeMillis());
		broadcast(intent);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void onDestroy() {
		// close is queued before quitSafely, which still runs messages already in the queue, so
		// close executes before the looper stops.
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				try {
					close();
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		});
		mWorker.getLooper().quitSafely();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
