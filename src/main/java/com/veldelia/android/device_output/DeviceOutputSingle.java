/*
 * Shows one gas detector's latest reading on a dial gauge and tints the page by hazard level. It
 * also lets the user refresh the reading, close the valve remotely, or open the history, settings,
 * alarm and environment screens. onCreate reads the user id and token from the "config"
 * preferences and the device fields from the intent, builds the views, then starts background
 * threads for the run time and the first server readings. Worker threads call the web service,
 * write shared fields (listMaps, detecValStr, runTime, toastStr, isRefreshing) and post message
 * codes to MyHandler, which changes the views on the main thread. Between onResume and onPause the
 * activity is a push listener, so alarms for this device raise the unread badge and can push a new
 * value onto the gauge.
 */
package com.veldelia.android.device_output;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
 * Besides being the screen, the activity installs itself as the process-wide uncaught-exception
 * handler and as a PushMsgReceiver listener, so both registrations follow its lifecycle.
 */
public class DeviceOutputSingle extends FragmentActivity implements Thread.UncaughtExceptionHandler,
        PushMsgReceiver.onNewMessageListener {

    public final static String TAG = DeviceOutputSingle.class.getSimpleName();

    /**
     * userid and token come from shared preferences, with 0 and "" when absent; devId, mac, name
     * and latestVer come from the launching intent; location comes from the local device table.
     */
    private long userid = 0;
    private String token = null;
    private String devId = null;
    private String mac = null;
    private String name = null;
    private String latestVer = null;
    private String location = null;

    // 声明控件
    // 圆规 (显示燃气浓度用)
    private DialGuage dialGuage;

    // 声明喷水动画view组件和按钮
    private RippleRound rippleRound;

    // 将所有的view集中到这个holder
    ViewHolder holder = new ViewHolder();

    /**
     * Used to look up this device's location, keyed by the user id as text plus devId, both at
     * start and after the settings screen returns.
     */
    private IDeviceInfoDao deviceDao;

    // 检测到的浓度值
    private String detecValStr;

    /**
     * Seeded from the alarm database in onResume and then incremented in memory by onNewMessage
     * for each alarm that belongs to this device.
     */
    private int iUnReadedMsg;

    // 声明获取数据运行时间的返回值
    private String runTime;

    // 声明从后台获取服务器数据，采集时间，设备工作状态，数据类型，数据数值的集合
    private List<Map<String, Object>> listMaps = null;
    // 提示 Toast 字符串声明
    private String toastStr = "";
    // 阀门开关状态
    private boolean isOpen = false;

    // 是否在刷新状态的标志
    private boolean isRefreshing = false;

    /**
     * Message codes posted to MyHandler by the worker threads; they only need to be distinct, and
     * each selects one view update that must run on the main thread.
     */
    public static final int REFRESH_DIAL_GUAGE = 0x21;
    public static final int RUN_TIME_TEXT = 0x51;
    public static final int MAKE_TOAST = 0x31;
    public static final int START_RIPPLE = 0x41;
    public static final int STOP_RIPPLE = 0x42;
    private MyHandler handler;

    private MyOnclickListener myListener;
    
    private VeldeliaDBHelper dbHelper;

    /**
     * The handler that was installed before onCreate; uncaughtException forwards to it, and
     * onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 必须使用static内类来声明，否则可能会引起内存泄漏
     */
    public static class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;
        private DeviceOutputSingle activity;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
            // The cast activity is kept in a plain field, so handleMessage reads it directly
            // rather than through get().
            this.activity = (DeviceOutputSingle) weakReference.get();

        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored if no activity was captured when the handler was built.
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                // Re-reads listMaps through refreshDialGuage, so the sender must have stored the
                // new list or value before posting.
                case REFRESH_DIAL_GUAGE:
                    activity.refreshDialGuage();
                    break;
                case START_RIPPLE:
                    activity.rippleRound.startRipple();
                    break;
                case STOP_RIPPLE:
                    activity.rippleRound.stopRipple();
                    break;
                case RUN_TIME_TEXT:
                    // runTime is written by RunningTimeThread just before it posts this code, so
                    // the text shows that thread's result.
                    activity.holder.tvRunTime.setText("运行时间：" + activity.runTime);
                    break;
                case MAKE_TOAST:
                    // toastStr is one shared field, so if two threads set it before the handler
                    // runs, both toasts show the later text.
                    Toast.makeText(activity, activity.toastStr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must run after deviceDao is created and before initViews, which reads name and location; it
     * expects the intent to carry extras and the device to exist in the local table.
     */
    private void getIntentData() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        userid = sp.getLong("userid", 0l);
        token = sp.getString("token", "");

        Bundle bundle = this.getIntent().getExtras();
        devId = bundle.getString("devId");
        mac = bundle.getString("mac");
        name = bundle.getString("name");

        latestVer = bundle.getString("latestVer");

        location = deviceDao.query(userid + "", devId).getLocation();
    }

    // 从后台返回的json串中解析出设备采集时间，设备工作状态，设备采集的数据类型，及设备采集的数据值
    private List<Map<String, Object>> getDeviceInfoFromJsonData() {
        // Each element of the "Table" array becomes one map holding pTime, pDevStatus, pDataType
        // and pDataValue, all as strings. The method returns null for a null reply or the exact
        // empty-table text. If a JSON error occurs, it returns whatever maps were built before the
        // error.
        List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        // 通过设备id获取服务器端的json数据集合
        String jsonString = VeldeLiaWebServiceUtil.getDevInfoFromServer(token, devId);
        // Only this exact spelling counts as empty here; an empty table written any other way
        // parses to an empty, non-null list.
        if (null == jsonString || jsonString.equals("{\"Table\":[]}")) {
            System.out.println("jsonString 为空");
            return null;
        }
        System.out.println("-----json-----" + jsonString);
        try {
            JSONObject jos = new JSONObject(jsonString);
            JSONArray array = jos.getJSONArray("Table");
            for (int i = 0; i < array.length(); i++) {
                // Each array element is taken as a string and parsed again as its own object.
                JSONObject jb = new JSONObject(array.getString(i));
                map = new HashMap<String, Object>();
                String dataValueStr = jb.getString("dataValue");
                map.put("pTime", jb.getString("time"));
                map.put("pDevStatus", jb.getString("devStatus"));
                map.put("pDataType", jb.getString("dataType"));
                map.put("pDataValue", dataValueStr);
                listMaps.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listMaps;
    }

    // 选取甲烷浓度或可燃气浓度数值
    private String analyzingDeviceInfo() {
        // Returns the pDataValue of the first entry whose type is the methane or combustible-gas
        // concentration label, or null if none matches. For entries [temperature "20", methane
        // "3.5"] it returns "3.5". Callers must ensure listMaps is non-null.
        String title, value;
        for (int i = 0; i < listMaps.size(); i++) {
            title = listMaps.get(i).get("pDataType").toString();
            value = listMaps.get(i).get("pDataValue").toString();
            if ("甲烷浓度".equals(title) || "可燃气浓度".equals(title)) {
                return value;
            }
        }
        return null;
    }
    
    // 设置最新数据到列表中
    private void setDeviceInfo() {
        // Overwrites the value of the first matching concentration entry with detecValStr, so the
        // next analyzingDeviceInfo returns the pushed reading; nothing changes if no entry
        // matches.
        String title;
        for (int i = 0; i < listMaps.size(); i++) {
            title = listMaps.get(i).get("pDataType").toString();
            if ("甲烷浓度".equals(title) || "可燃气浓度".equals(title)) {
                listMaps.get(i).put("pDataValue", detecValStr);
                break;
            }
        }
    }

    // 关闭阀门的确认提示框
    public void showTurnOffValveDialog() {
        // The valve request is sent only from the confirm button, on a new ManagerValveThread;
        // cancelling or touching outside the dialog sends nothing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("关闭后需手动复位，确认关闭？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ManagerValveThread().start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Needs myListener to exist and name to be non-null, because it registers the listener on
     * every clickable view and calls name.contains.
     */
    private void initViews() {

        // get dialGuage
        dialGuage = (DialGuage) findViewById(R.id.dialGuage_dev_output_v2);
        dialGuage.setGuageColor(Color.parseColor("#B5B5B5"));
        dialGuage.setmColor1(Color.parseColor("#FFFFFF"));
        dialGuage.setmColor2(Color.parseColor("#FFFFFF"));
        holder.tvDialGuageValue = (TextView) findViewById(R.id.tv_dev_output_v2_dialGuage_value);

        // get button of rippleRound
        rippleRound = (RippleRound) findViewById(R.id.ripple_round_button);
        // set roundColor of ripple to nothing 设置ripple颜色为无色
        rippleRound.setRoundColor(0);
        rippleRound.setRippleColor(Color.parseColor("#FFFFFF"));

        holder.rippleRoundImg = (ImageView) findViewById(R.id.ripple_round_button_background_img);
        // Refresh is triggered by the image behind the ripple view, not by the ripple view itself.
        holder.rippleRoundImg.setOnClickListener(myListener);

        // 显示设备名称
        holder.tvDevName = (TextView) findViewById(R.id.tv_dev_output_v2_devName);
        // Names containing the methane label get a fixed display title; other names are shown as
        // given.
        if (name.contains("甲烷")) {
            holder.tvDevName.setText("天然气探测器");
        } else if (name.equals("H68N型可燃气体探测器")) {
            holder.tvDevName.setText("H68N型可燃气体探测器");
        } else {
            holder.tvDevName.setText(name);
        }

        holder.reLayoutValveStatus = (RelativeLayout) findViewById(R.id.rl_dev_output_valveStatus);
        holder.reLayoutValveStatus.setOnClickListener(myListener);
        holder.valveStatusImg = (ImageView) findViewById(R.id.iv_dev_output_v2_valve_img);
        // 阀门开关状态文字描述
        holder.tvValveStatusDesc = (TextView) findViewById(R.id.tv_dev_output_valveStatus_description);
        // 环境状态按钮
        holder.reLayoutEnvirStatus = (RelativeLayout) findViewById(R.id.rl_dev_output_envirStatus);
        holder.reLayoutEnvirStatus.setOnClickListener(myListener);
        // 环境状态文字描述
        holder.tvEnvirStatusDesc = (TextView) findViewById(R.id.tv_dev_output_envirStatus_description);
        // 获取背景layout
        holder.rlContainer = (RelativeLayout) findViewById(R.id.rl_dev_output_v2_super_single);
        // Starts with the blue background, which is the same one managerEnvirStatusOutLook uses
        // for the two lowest levels.
        setBgBitmap(R.drawable.devoutput_v2_background_blue);
        // 设置totalRunTime
        holder.tvRunTime = (TextView) findViewById(R.id.tv_dev_output_v2_totalRunTime);

        holder.ivSetting = (ImageView) findViewById(R.id.iv_dev_output_v2_setting_img);
        // 设置位置设置监听器
        holder.ivSetting.setOnClickListener(myListener);

        // 消息
        holder.iMsgLayout = (RelativeLayout) findViewById(R.id.rl_dev_output_alert_info);
        // 消息布局设置监听器
        holder.iMsgLayout.setOnClickListener(myListener);

        // 历史记录布局
        holder.reLayoutHistory = (RelativeLayout) findViewById(R.id.rl_dev_output_historyRecords);
        // 历史记录布局监听器
        holder.reLayoutHistory.setOnClickListener(myListener);

        // 警报消息总数暂时由int数值表示
        holder.tvAlarmCount = (TextView) findViewById(R.id.tv_dev_output_single_alart_info_count);

        holder.tvLocation = (TextView) findViewById(R.id.tv_dev_output_v2_location);
        if (!TextUtils.isEmpty(location)) {
            holder.tvLocation.setText("安装位置：" + location);
        } else {
            holder.tvLocation.setText("安装位置：未设置");
        }

    }

    public void setBgBitmap(int id) {
        // The bitmap is decoded through ImageTools and wrapped in a drawable with no Resources, so
        // no density scaling is applied by the drawable.
        Bitmap bgBitmap = ImageTools.getBitmapWithLessMemory2(this, id);
        BitmapDrawable bmpDrawbale = new BitmapDrawable(null, bgBitmap);
        holder.rlContainer.setBackground(bmpDrawbale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler. Uncaught exceptions on any thread print a stack
        // trace here and then go on to the handler it replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dev_output_v2_activity_main_single);

        // The handler and listener are created before getIntentData, initViews and the threads,
        // because all of them either use them or post to them.
        handler = new MyHandler(this);
        myListener = new MyOnclickListener();
        
        dbHelper = VeldeliaDBHelper.getInstance(DeviceOutputSingle.this);
        deviceDao = new DeviceInfoDaoImpl(dbHelper);

        getIntentData();
        initViews();

        // 查询运行时间
        new RunningTimeThread().start();

        // 在子线程中获取服务器数据，并通过Handler在主线程中更新控件
        new Thread() {
            public void run() {
                listMaps = getDeviceInfoFromJsonData();
                // A null or empty first result leaves the gauge and background in their initial
                // state.
                if (null == listMaps || listMaps.size() == 0) {
                } else {
                    handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
                }
            }
        }.start();

    }
    
    /**
     * 设置沉浸式
     * 
     * @param on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and reapplies them; the
        // flag exists only from API 19, hence the annotation.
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

    // 获取最新仪表盘刻度
    // 当更新仪表指针的时候使用以下方法
    public class updateDialGuageThread extends Thread {

        /**
         * Animates the needle from 0 up to maxValue in steps of 1, spread over about 1.5 s. For
         * maxValue 30, ms = 1500 / 30 = 50, giving 31 steps of 50 ms each, about 1.55 s. With
         * maxValue 0 it sets the needle to 0 once. Above 1500, the integer division makes ms 0 and
         * there is no delay.
         */
        int maxValue = 0;
        int temporary = 0;

        public updateDialGuageThread(int max) {
            maxValue = max;
        }

        public void run() {
            int ms;
            if (maxValue == 0) {
                dialGuage.setDialGuageNotInUIThread(temporary);
                return;
            }

            ms = 1500 / maxValue;
            while (temporary <= maxValue) {
                dialGuage.setDialGuageNotInUIThread(temporary);
                try {
                    sleep(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                temporary++;
            }
        }
    }

    public void refreshDialGuage() {
        // A missing reading is shown as "0"; a non-numeric string makes Double.valueOf throw.
        detecValStr = analyzingDeviceInfo();
        if (TextUtils.isEmpty(detecValStr)) {
            detecValStr = "0";
        }
        double dValueDetev = Double.valueOf(detecValStr);
        holder.tvDialGuageValue.setText(detecValStr + "%");

        // Scales the reading against ValveUtil.max_CH4 onto the gauge's progress range, rounding
        // up. For example, a reading equal to half of max_CH4 on a gauge with 100 max progress
        // gives ceil(50.0) = 50.
        int value = (int) Math.ceil(dValueDetev / ValveUtil.max_CH4 * dialGuage.getmMaxProgress());
        new updateDialGuageThread(value).start();

        managerCategory();
    }

    // 可燃气接收到的数据需要\25
    public void managerCategory() {
        // 甲烷 NO.
        // 25 2 5 8
        if (name.contains("甲烷") || name.contains("可燃气")) {
            // 数值可能带小数，取整后再与阈值比较
            managerEnvirStatusOutLook((int) Math.floor(Double.valueOf(detecValStr)), ValveUtil.max_CH4,
                    ValveUtil.little_CH4, ValveUtil.warn_CH4, ValveUtil.alert_CH4);
        }
    }

    /**
     * 这个方法对环境状态进行各种更改操作: 包括：设备模块右侧上边描述"环境状态", 设备图标的环境状态, 页面背景图片, type from 2, 5, 8
     */
    public void managerEnvirStatusOutLook(int v, int scale, int level2, int level5, int level8) {
        // Chooses one of four levels: v below level2 is normal, v from level2 up to level5 is
        // watch, and both keep the blue background. From level5 up to level8 is pre-alarm with
        // orange, and level8 or above is alarm with red. With thresholds 2, 5 and 8, v = 6 gives
        // orange. The scale argument is not read.
        if (v < level2) {
            holder.reLayoutEnvirStatus.setBackgroundResource(R.drawable.dev_output_v2_ordinary_btn_selector);
            // The old background bitmap is recycled before the next decode, so only one
            // full-screen bitmap is held at a time.
            ImageTools.recyleImageViewBitmap(holder.rlContainer);
            setBgBitmap(R.drawable.devoutput_v2_background_blue);
            holder.tvEnvirStatusDesc.setText("环境状态:正常");
        } else if (level2 <= v && v < level5) {
            holder.reLayoutEnvirStatus.setBackgroundResource(R.drawable.dev_output_v2_ordinary_btn_selector);
            ImageTools.recyleImageViewBitmap(holder.rlContainer);
            setBgBitmap(R.drawable.devoutput_v2_background_blue);
            holder.tvEnvirStatusDesc.setText("环境状态:警惕");
        } else if (level5 <= v && v < level8) {
            holder.reLayoutEnvirStatus.setBackgroundResource(R.drawable.dev_output_v2_highlight_btn_selector);
            ImageTools.recyleImageViewBitmap(holder.rlContainer);
            setBgBitmap(R.drawable.devoutput_v2_background_orange);
            holder.tvEnvirStatusDesc.setText("环境状态:预警");
        } else {
            holder.reLayoutEnvirStatus.setBackgroundResource(R.drawable.dev_output_v2_highlight_btn_selector);
            ImageTools.recyleImageViewBitmap(holder.rlContainer);
            setBgBitmap(R.drawable.devoutput_v2_background_red);
            holder.tvEnvirStatusDesc.setText("环境状态:报警");
        }
    }

    // 捕获程序运行异常
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // After printing, the exception is passed to the previous handler so its normal behaviour
        // still runs; the null check covers the case where none was installed.
        ex.printStackTrace();
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * 单独线程提交刷新请求
     */
    public class refreshDevThread extends Thread {

        @Override
        public void run() {

            // A second tap during a refresh only shows a busy toast; the flag is cleared on every
            // exit path below.
            if (isRefreshing) {
                toastStr = "正在刷新...请稍后";
                handler.sendEmptyMessage(MAKE_TOAST);
                return;
            }
            isRefreshing = true;
            // 点击刷新，旋转波纹
            handler.sendEmptyMessage(START_RIPPLE);

            // Result 1 goes on to the wait and reload. Results 0, -1 and 2 each show their own
            // message, stop the ripple, clear the flag and return. Any other value continues the
            // same way as 1.
            int result = VeldeLiaWebServiceUtil.getNewData(token, mac, devId, name);
            if (1 == result) {
            } else if (0 == result) {
                toastStr = "查询失败，请重试";
                handler.sendEmptyMessage(MAKE_TOAST);
                handler.sendEmptyMessage(STOP_RIPPLE);
                isRefreshing = false;
                return;
            } else if (-1 == result) {
                toastStr = "查询错误，请重试";
                handler.sendEmptyMessage(MAKE_TOAST);
                handler.sendEmptyMessage(STOP_RIPPLE);
                isRefreshing = false;
                return;
            } else if (2 == result) {
                toastStr = "设备不在线";
                handler.sendEmptyMessage(MAKE_TOAST);
                handler.sendEmptyMessage(STOP_RIPPLE);
                isRefreshing = false;
                return;
            }

            // Waits a fixed 10 s before fetching; an interrupt only ends the wait early.
            try {
                // 延时等待结果
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 获取新数据
            listMaps = getDeviceInfoFromJsonData();
            // 失败时，返回为null
            if (null == listMaps) {
                toastStr = "控制器上传失败";// 没有获到新的数据时
                handler.sendEmptyMessage(MAKE_TOAST);
            } else {
                toastStr = "检测成功";
                handler.sendEmptyMessage(MAKE_TOAST);
                handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
            }
            isRefreshing = false;
            // 停止波纹动画
            handler.sendEmptyMessage(STOP_RIPPLE);
        }

    }

    // 远程开关
    public class ManagerValveThread extends Thread {
        public void run() {
            // Only a result of 1 counts as success; every other value gives the same failure
            // toast.
            int onAndOffValve = VeldeLiaWebServiceUtil.onAndOffValve(token, mac, devId, name);
            if (onAndOffValve == 1) {
                toastStr = "关闭成功";
                handler.sendEmptyMessage(MAKE_TOAST);
            } else {
                toastStr = "操作失败";
                handler.sendEmptyMessage(MAKE_TOAST);
            }
        }
    }

    // 查询运行时间
    public class RunningTimeThread extends Thread {
        public void run() {
            runTime = VeldeLiaWebServiceUtil.getRunTime(token, devId);
            // A null or empty reply is replaced with fixed text, so RUN_TIME_TEXT always has
            // something to show.
            if (null == runTime || "".equals(runTime)) {
                runTime = "暂时无法获取";
            }
            handler.sendEmptyMessage(RUN_TIME_TEXT);
        }
    }
   

    class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;

            // Dispatches by view id; each case matches a view that initViews registered with this
            // listener.
            switch (v.getId()) {
                // refresh dialGuage and ripple
                case R.id.ripple_round_button_background_img:
                    // The refresh and run-time threads run in parallel, so their toasts and text
                    // updates can arrive in either order.
                    new refreshDevThread().start();
                    // 查询运行时间(新开一个线程)
                    new RunningTimeThread().start();
                    break;
                // 查询历史记录
                case R.id.rl_dev_output_historyRecords:
                    intent = new Intent(DeviceOutputSingle.this, ChartMainActivity.class);
                    intent.putExtra("devType", name);
                    intent.putExtra("devId", devId);
                    startActivity(intent);
                    break;
                // 远程阀门开关
                case R.id.rl_dev_output_valveStatus:
                    showTurnOffValveDialog();
                    break;

                // 进入设置界面
                case R.id.iv_dev_output_v2_setting_img:
                    Bundle settingBundle = new Bundle();
                    settingBundle.putString("name", name);
                    settingBundle.putString("mac", mac);
                    settingBundle.putString("devId", devId);
                    settingBundle.putString("latestVer", latestVer);
                    settingBundle.putString("location", location);

                    intent = new Intent(DeviceOutputSingle.this, DevSettingActivity.class);
                    intent.putExtras(settingBundle);
                    // 判断location是否被修改
                    startActivityForResult(intent, ConstantUtil.NATURAL_GAS_REQUEST_CODE);
                    break;
                case R.id.rl_dev_output_alert_info:
                    Bundle alarmBundle = new Bundle();
                    alarmBundle.putString("name", name);
                    alarmBundle.putString("mac", mac);
                    alarmBundle.putString("devId", devId);
                    intent = new Intent(DeviceOutputSingle.this, AlarmInfoActivity.class);
                    intent.putExtras(alarmBundle);
                    startActivity(intent);
                    break;
                case R.id.rl_dev_output_envirStatus:
                    Bundle envirBundle = new Bundle();
                    envirBundle.putString("name", name);
                    intent = new Intent(DeviceOutputSingle.this, EnvirStatusActivity.class);
                    intent.putExtras(envirBundle);
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消本界面接收消息的注册
        PushMsgReceiver.msgListeners.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is recomputed from the database before re-registering, so alarms that arrived
        // while paused are counted there.
        notifyUnReadedMsg();
        // 注册消息接收（将本界面的实现的消息接收接口添加至MessageReceiver的集合中）
        PushMsgReceiver.msgListeners.add(this);
    }

    /**
     * 接收新消息的接口
     */
    @Override
    public void onNewMessage(AlarmMessage alarmMessage) {
        // 只处理本设备的消息
        if (alarmMessage.getDevid().equals(devId)) {
            // Alarms for other devices skip the badge and gauge but are still saved below.
            iUnReadedMsg++;
            holder.tvAlarmCount.setVisibility(View.VISIBLE);
            holder.tvAlarmCount.setText(iUnReadedMsg + "");
            
            String content = alarmMessage.getMessage();
            // Output start/stop messages only raise the badge. Any other alarm replaces the
            // concentration value and redraws the gauge, but only once listMaps has been loaded.
            if (!TextUtils.isEmpty(content)
                    && (content.contains("输出启动") || content.contains("输出停止"))) {
            } else if (listMaps != null) {
                detecValStr = alarmMessage.getDataValue();
                setDeviceInfo();
                handler.sendEmptyMessage(REFRESH_DIAL_GUAGE);
            }

        }
        
        // 存入数据库
        MyApplication.getInstance().getAlarmMessageDB().addMessage("_alarmsg", alarmMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 二级界面返回一级界面更新安装位置
        if (requestCode == ConstantUtil.NATURAL_GAS_REQUEST_CODE && resultCode == ConstantUtil.SETTING_ACTIVITY_BACK_PRESSED_CODE) {
            // Reloads the location from the local table after the settings screen, since that
            // screen can change it.
            location = deviceDao.query(userid + "", devId).getLocation();
            if (!TextUtils.isEmpty(location)) {
                holder.tvLocation.setText("安装位置：" + location);
            } else {
                holder.tvLocation.setText("安装位置：未设置");
            }
        }
        // 控制器离线
        if (resultCode == ConstantUtil.RESULT_CODE_SUCCESS && requestCode == ConstantUtil.NATURAL_GAS_REQUEST_CODE) {
            // This code is passed on to this screen's own caller before it closes; the check is
            // separate from the location check above.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is restored only if ours is still installed, so a handler set later by other
        // code is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        if (holder.rlContainer != null) {
            ImageTools.recyleImageViewBitmap(holder.rlContainer);
        }
        // Only asks the VM to collect; it does not wait for the collection.
        System.gc();
    }

    /**
     * 获取未读的消息条数
     */
    private void notifyUnReadedMsg() {

        // Counts unread alarms stored for this device. The badge shows "99+" above 99, the exact
        // number from 1 to 99, and is hidden at 0 or below; INVISIBLE keeps its layout space.
        iUnReadedMsg = MyApplication.getInstance().getAlarmMessageDB()
                .getUnreadedMsgsCountByDevId(devId);

        if (iUnReadedMsg > 0) {
            holder.tvAlarmCount.setVisibility(View.VISIBLE);
            if (iUnReadedMsg > 99) {
                holder.tvAlarmCount.setText("99+");
            } else {
                holder.tvAlarmCount.setText("" + iUnReadedMsg);
            }
        } else {
            holder.tvAlarmCount.setVisibility(View.INVISIBLE);
        }
    }

}
