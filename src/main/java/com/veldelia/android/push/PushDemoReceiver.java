/*
 * Handles broadcasts from the push SDK, but only when a user id is stored in the "config"
 * preferences; otherwise every intent is ignored. For pass-through messages it first sends a
 * receipt to the SDK. If the payload text equals the refresh action it rebroadcasts a refresh
 * intent. Any other payload is saved as an unread row in the local messages table and shown as a
 * notification that opens the message screen. For client-id messages it uploads the id, the stored
 * token and the user id to the web service.
 */
package com.veldelia.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veldelia.android.activity.VeldeliaMessage;
import com.veldelia.android.database.VeldeliaDatabaseManager;
import com.veldelia.android.entity.PushMessage;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushDemoReceiver extends BroadcastReceiver {


    //定义并注册一个广播。用来更新界面。
    public static final String action = "com.veldelia.android.refresh";
    /**
     * Fixed notification id, so each new notification replaces the one already on screen instead
     * of adding another.
     */
    private int notifyId = 100;
    private int numMessages = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        SharedPreferences spref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 0 is the default when no user id has been saved and acts as the not-logged-in marker
        // that skips all handling below.
        long userid = spref.getLong("userid", 0);
        if (userid != 0) {
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");

                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");

                    // 第三方回执调用接口
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                    if (payload != null) {
                        // Decoded with the platform's default charset.
                        String data = new String(payload);

                        Log.d("GetuiSdkDemo", "Got Payload:" + data);
                        // A payload equal to the refresh action string is a control signal: it
                        // only triggers a UI refresh and is neither stored nor notified.
                        if (data.equals(action)) {
                            // 通知界面刷新
                            Intent itent = new Intent(action);
                            context.sendBroadcast(itent);
                        } else {
                            // Minute precision is enough here, because the formatted string is
                            // what gets stored as messagedate.
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            VeldeliaDatabaseManager dbManager = new VeldeliaDatabaseManager(context);
                            // Every pushed message gets the same fixed title and starts unread,
                            // marked by the string "NO".
                            PushMessage pmsg = new PushMessage(userid, "安防助手", data, sDateFormat.format(new Date()), "NO");
                            ContentValues cv = new ContentValues(5);
                            cv.put("userid", pmsg.getUserid());
                            cv.put("title", pmsg.getTitle());
                            cv.put("message", pmsg.getMessage());
                            cv.put("read", pmsg.getRead());
                            cv.put("messagedate", pmsg.getMessagedate());
                            dbManager.insertData("messages", cv);
                            // The database manager is opened and closed around this single insert,
                            // so each message uses its own connection.
                            dbManager.close();
                            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intentT = new Intent(context.getApplicationContext(), VeldeliaMessage.class);
                            PendingIntent pintentT = PendingIntent.getActivity(context.getApplicationContext(), 0,
                                    intentT, Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                    context.getApplicationContext());

                            // The message text serves as both the body and the ticker, while the
                            // title is left empty.
                            builder.setContentTitle("")
                                    .setContentText(data)
                                    .setContentIntent(pintentT)
                                    .setTicker(data)
                                            //发送的时间。
                                    .setWhen(System.currentTimeMillis())
                                    .setNumber(numMessages)
                                    .setPriority(Notification.PRIORITY_MAX)
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                            //使用应用图标
                                    .setSmallIcon(context.getApplicationInfo().icon);
                            Notification notify = builder.build();
                            // Auto-cancel is also set directly on the built notification's flags,
                            // so tapping it dismisses it.
                            notify.flags |= Notification.FLAG_AUTO_CANCEL;
                            notificationMgr.notify(notifyId, notify);
                        }
                    }
                    break;
                case 10002:
                    // 获取ClientID(CID)
                    // 将CID与当前用户关联并上传到服务器
                    String cid = bundle.getString("clientid");
                    if (cid != null) {
                        // If no token is saved, an empty string is sent; the service's return
                        // value is only logged.
                        Log.i("result", String.valueOf(VeldeLiaWebServiceUtil.UpdataClientID(spref.getString("token", ""), cid, userid)));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
