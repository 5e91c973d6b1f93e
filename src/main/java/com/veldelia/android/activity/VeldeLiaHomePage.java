/*
 * Hosts the app's main tabbed screen: up to three fragments share one container and are switched
 * by hiding and showing rather than replacing, while broadcast receivers show toasts for lost
 * network and for no device found. onCreate also starts the push service and, when callEIFamily is
 * absent, runs CheckUpdateThread. That thread fetches version JSON, fills versionLast, verLastName
 * and downloadUrl, and posts CREATE_DIALOG to mHandler on the main thread. The download path runs
 * createNotification, then prepareApkFile, then either installs a matching local APK or starts
 * download on a worker thread. download writes curProgress and builder, and mHandler reads them to
 * repost notification 1.
 */
package com.veldelia.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.eipush.PushManager;
import com.veldelia.android.eipush.PushMsgReceiver;
import com.veldelia.android.individual.IndividualCenterFragment;
import com.veldelia.android.search_device.WifiService;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.MyApplication;
import com.veldelia.android.utils.NetworkStateService;
import com.veldelia.android.utils.UpdateManager;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the device center's unread-count listener so counts can drive the badge on the first
 * tab's icon.
 */
public class VeldeLiaHomePage extends FragmentActivity implements View.OnClickListener,
        VeldeLiaDeviceCenterActivity.OnUnReadMessageUpdateListener {

    private static final String TAG = VeldeLiaHomePage.class.getSimpleName();
    private String verLastName;
    private String downloadUrl;
    /**
     * 本地安装的版本号
     */
    private int currentVersion;
    private String curVersionName;
    private int versionLast;
    private FragmentManager fragmentManager;
    private VeldeLiaDeviceCenterActivity mDevice;
    private VeldeLiaShoping mShopping;
    private IndividualCenterFragment mSetting;
    private static final String BROADCAST_PERMISSION_DISC = "android.permissions.EI_PUSH";
    private SharedPreferences sharedPre;
    private int currentIndex;
    private String callEIFamily;
    private PushMsgReceiver pushMsgReceiver;
    private BadgeView mBadgeViewforAlarm;
    private static int REQUEST_PERMISSION_CODE = 3;
    private static int REQUEST_PERMISSION_CODES = 5;
    /**
     * Starts empty and is replaced in onCreate from the "config" preferences; it is the only
     * argument sent with the update check.
     */
    private String token = "";

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }


    // BroadcastReceiver 子类
    BroadcastReceiver internetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(VeldeLiaHomePage.this, "说好的网络呢", Toast.LENGTH_SHORT).show();
        }
    };

    BroadcastReceiver nodeviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(VeldeLiaHomePage.this, "未查询到设备", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Order matters here: initViews must bind the tab images and fragmentManager must be assigned
     * before setTabSelection(0), because clearSelection and the fragment transaction use both.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermission();
        setContentView(R.layout.activity_test_home);
        initViews();
        sharedPre = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);//获取我的SharedPreferences
        // Null when the key was never stored. Any non-null value skips the update check below, and
        // the exact value "callEIFamily" makes the back key close the app on the first press.
        callEIFamily = sharedPre.getString("callEIFamily", null);
        token = sharedPre.getString("token", "");
        fragmentManager = getSupportFragmentManager();
        //启动网络状态监听服务
        startService(new Intent(VeldeLiaHomePage.this, NetworkStateService.class));
        // BroadcastReceiver 的 IntentFilter 进行注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.ACTION_NET);
        // Both receivers registered here are unregistered in onDestroy, so each registration is
        // paired with one unregister for this activity's lifetime.
        registerReceiver(internetReceiver, filter);

        IntentFilter nodevicefilter = new IntentFilter();
        nodevicefilter.addAction("com.veldelia.nodevice.action");
        registerReceiver(nodeviceReceiver, nodevicefilter);

        //初始化推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());
        Log.i("PushService", "推送服务开启");
        // 第一次启动时选中第0个tab
        setTabSelection(0);
        //获取本地安装的版本号
        currentVersion = getVersionCode(this.getApplicationContext());
        curVersionName = getVersionName(this.getApplicationContext());
        //callEIFamily 为空时检查更新，否则跳过
        if (callEIFamily == null) {
            // The version request is a network call, so it runs off the main thread and reports
            // back only through mHandler.
            new CheckUpdateThread().start();
        }
    }


    /**
     * On API 23 and above, if any one of the seven permissions is missing, all seven are requested
     * together under REQUEST_PERMISSION_CODES (5). Below API 23 nothing is requested at runtime.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE
                }, REQUEST_PERMISSION_CODES);
            }
        }
    }

    /**
     * Hides only the fragments that were already created. One still null has not been added to the
     * container, so it has nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mDevice != null)
            transaction.hide(mDevice);
        if (mShopping != null)
            transaction.hide(mShopping);
        if (mSetting != null)
            transaction.hide(mSetting);
    }

    /**
     * Resets all three tab icons to their normal drawables. setTabSelection then switches just the
     * chosen tab to its pressed drawable.
     */
    private void clearSelection() {
        devImage.setImageResource(R.drawable.tab_weixin_normal);
        shopImage.setImageResource(R.drawable.tab_settings_normal);
        setImage.setImageResource(R.drawable.tab_address_normal);
    }

    /**
     * Each fragment is created and added to R.id.content on its first selection and later only
     * shown, so its view state survives tab switches. Example: choosing tab 1 twice adds
     * VeldeLiaShoping once, then shows it. An index outside 0 to 2 hides every fragment,
     * highlights none and still commits.
     */
    private void setTabSelection(int index) {
        clearSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 当点击了消息tab时，改变控件的图片
                devImage.setImageResource(R.drawable.tab_weixin_pressed);
                if (mDevice == null) {
                    mDevice = new VeldeLiaDeviceCenterActivity();
                    transaction.add(R.id.content, mDevice);
                } else {
                    transaction.show(mDevice);
                }
                break;
            case 1:
                shopImage.setImageResource(R.drawable.tab_settings_pressed);
                if (mShopping == null) {
                    mShopping = new VeldeLiaShoping();
                    transaction.add(R.id.content, mShopping);
                } else {
                    transaction.show(mShopping);
                }
                break;
            case 2:
                setImage.setImageResource(R.drawable.tab_address_pressed);
                if (mSetting == null) {
                    // currentVersion and curVersionName are assigned in onCreate after the initial
                    // setTabSelection(0). Tab 2 can only be chosen later by a click, so the bundle
                    // gets the real values.
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curVersionName", this.curVersionName);
                    bundle.putInt("currentVersion", this.currentVersion);
                    mSetting = IndividualCenterFragment.newInstance(this, bundle);
                    transaction.add(R.id.content, mSetting);
                } else {
                    transaction.show(mSetting);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private View devLayout;
    private View shopLayout;
    private View setLayout;
    private ImageView devImage;
    private ImageView shopImage;
    private ImageView setImage;
    private int screenWidth;

    /**
     * 初始化布局的方法
     */
    private void initViews() {
        devLayout = findViewById(R.id.message_layout);
        shopLayout = findViewById(R.id.contacts_layout);
        setLayout = findViewById(R.id.news_layout);
        devImage = (ImageView) findViewById(R.id.message_image_mine);
        shopImage = (ImageView) findViewById(R.id.contacts_image);
        setImage = (ImageView) findViewById(R.id.news_image);
        devLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度
        mBadgeViewforAlarm = new BadgeView(this);
        // Gives the badge a rounded background with radius 12 in the red #ec1c1c.
        mBadgeViewforAlarm.setBackground(12, Color.parseColor("#ec1c1c"));
        mBadgeViewforAlarm.setTargetView(devImage);
        mBadgeViewforAlarm.setVisibility(View.GONE);

        shopLayout.setVisibility(View.GONE);//影藏掉商城
    }

    //第一次点击返回键
    private long exitTime = 0;

    /**
     * Two back presses within 2000 ms exit through MyActivityManager. Example: a press at t=10000
     * shows the toast and sets exitTime=10000. A press at t=11500 gives a gap of 1500, which is
     * not over 2000, so the activity finishes. Returning true consumes the key, so the default
     * back handling never runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!TextUtils.isEmpty(callEIFamily) && "callEIFamily".equals(callEIFamily)) {
                finish();
                MyActivityManager.getInstance().exit();
            }
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(VeldeLiaHomePage.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                MyActivityManager.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The isInited check means the memory cache is cleared only when ImageLoader was set up,
        // so an uninitialized loader is not touched.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
        System.out.println("------VeldeLiaHomePage:onDestroy------");
        if (nodeviceReceiver != null) {
            unregisterReceiver(nodeviceReceiver);
        }

        if (internetReceiver != null) {
            unregisterReceiver(internetReceiver);
        }

        // pushMsgReceiver is only unregistered when it holds a receiver, so a null field is
        // skipped.
        if (pushMsgReceiver != null) {
            unregisterReceiver(pushMsgReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops this activity from WifiService's static devListeners collection when it leaves the
        // foreground.
        WifiService.devListeners.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the push receiver has counted new messages, returning to this screen cancels
        // notification id 0 and resets the static counter. Id 0 is separate from id 1, which the
        // update download uses.
        if (PushMsgReceiver.mNewNum > 0) {
            MyApplication myapp = MyApplication.getInstance();
            NotificationManager nm = myapp.getNotificationManager();
            nm.cancel(0);
            PushMsgReceiver.mNewNum = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard from the focused view. With no
        // focused view it returns false without calling super.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) return false;
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, with OR to set it and AND-NOT to clear
     * it, so the other window flags stay as they were.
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

    /*消息mark*/
    @Override
    public void unReadMessageUpdate(int count) {
        Log.i(TAG, "unReadMessageUpdate count = " + count);
        if (count == 0 && Integer.valueOf(0).equals(mBadgeViewforAlarm.getBadgeCount())) {
            mBadgeViewforAlarm.setVisibility(View.GONE);
        }
        mBadgeViewforAlarm.setVisibility(View.VISIBLE);

        if (count > 99) {
            mBadgeViewforAlarm.setText("99+");
        } else {
            mBadgeViewforAlarm.setBadgeCount(count);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_layout:
                // 当点击了消息tab时，选中第1个tab
                setTabSelection(0);
                break;
            case R.id.contacts_layout:
                // 当点击了联系人tab时，选中第2个tab
                setTabSelection(1);
                break;
            case R.id.news_layout:
                // 当点击了动态tab时，选中第3个tab
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * 云服务器获取版本信息
     *
     * @return HashMap<String, Object>类型
     */
    private HashMap<String, Object> getUpdateJsonData() {

        String jsonString = VeldeLiaWebServiceUtil.checkUpdate(token);
        System.out.println("jsonString:" + jsonString);

        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject tmp;
        try {
            tmp = new JSONObject(jsonString);
            map.put("version", Integer.parseInt(tmp.getString("version")));
            map.put("versionName", tmp.getString("versionname"));
            map.put("downloadPath", tmp.getString("downloadPath"));
            return map;

        } catch (JSONException | NumberFormatException e) {
            System.out.println("jsonString格式解析出错！");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取本地版本号
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.veldelia.android.activity", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取本地版本号名称
     */
    private String getVersionName(Context context) {
        String VersionName = "";
        try {
            VersionName = context.getPackageManager().getPackageInfo("com.veldelia.android.activity", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VersionName;
    }

    /**
     * 弹出确认更新
     */
    public void createUpdateDialog() {
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.home_page_update_dialog, null);
        dialog.setContentView(contentView);
        TextView currentVersonName = (TextView) contentView
                .findViewById(R.id.tv_home_page_update_dialog_current_versonName);
        currentVersonName.setText("新版本号：" + verLastName);
        TextView newVersionName = (TextView) contentView
                .findViewById(R.id.tv_home_page_update_dialog_new_versonName);
        newVersionName.setText("当前版本号：" + curVersionName);
        TextView btn_down = (TextView) contentView
                .findViewById(R.id.tv_home_page_update_dialog_download_btn);
        btn_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createNotification();//创建通知显示更新下载进度
                dialog.cancel();
            }
        });

        TextView btn_no_down = (TextView) contentView
                .findViewById(R.id.tv_home_page_update_dialog_cancle_btn);
        btn_no_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shared between the download worker thread and mHandler: the worker edits builder, and the
     * handler rebuilds notification and reposts it through notificationMgr.
     */
    NotificationManager notificationMgr;
    Notification notification;
    Notification.Builder builder;


    /**
     * mUpdateManager must be assigned first, because prepareApkFile reads it to name the file. An
     * existing APK signed like this app is installed without downloading. Otherwise the file is
     * deleted, notification 1 is posted, and download runs on a new thread.
     */
    public void createNotification() {
        mUpdateManager = new UpdateManager(VeldeLiaHomePage.this);

        final File srcFile = prepareApkFile();
        if (srcFile.exists()) { //文件已存在且签名与本应用一致则直接安装，否则重新下载

            if (isSignedAsThisApp(srcFile)) {
                mUpdateManager.installApkFile(this, srcFile);//安装新版本

                return;
            }
            srcFile.delete();
        }

        notificationMgr = (NotificationManager) (this.getSystemService(Context.NOTIFICATION_SERVICE));
        initBuilder();
        notification = builder.build();
        notificationMgr.notify(1, notification);
        new Thread() {
            @Override
            public void run() {
                download(srcFile);
            }
        }.start();
    }

    /**
     * Returns false when the archive cannot be parsed or carries no signatures. It returns true
     * only when the archive's package name equals this app's and both signature arrays match
     * element by element in the same order.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a fresh builder on each call, so calling it again, as the failure path does, drops
     * any earlier progress bar and content text. On API 26 and above the channel id is set to the
     * package name.
     */
    public void initBuilder() {
        builder = new Notification.Builder(VeldeLiaHomePage.this);

        builder.setAutoCancel(false);
        builder.setTicker("智慧家庭更新");
        builder.setContentTitle("智慧家庭更新");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(this.getPackageName());//适配8.0
        }
        builder.setSmallIcon(R.drawable.about_us);
    }

    UpdateManager mUpdateManager;

    /**
     * Percentage from 0 to 100, written by the download thread and read by mHandler when it
     * handles DOWN_UPDATE.
     */
    int curProgress;
    int maxProgress;

    /**
     * The file name comes from UpdateManager applied to downloadUrl. When external storage is
     * mounted, the folder is EIFamily under its canonical path, and mkdirs creates any missing
     * levels. Otherwise dirStr stays empty and the returned path is the bare file name.
     */
    public File prepareApkFile() {
        String fileName = mUpdateManager.getApkFileName(downloadUrl);
        String dirStr = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            try {
                dirStr = file.getCanonicalPath() + "/EIFamily/";//路径：/sdcard/EIFamily/也可以这么写：mnt/sdcard/EIFamily/
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File dir = new File(dirStr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dirStr + fileName);

    }

    /**
     * 下载新版本安装包到指定文件，并通过通知显示进度
     */
    public void download(File apkFile) {

        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            maxProgress = con.getContentLength();
            InputStream inputStream = con.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
            byte[] temp = new byte[1024];
            int count = 0;
            int percent = 0;
            int curPercent = 0;
            do {

                count = inputStream.read(temp);
                percent = percent + count;
                curProgress = (int) ((percent / (float) maxProgress) * 100);
                if (curProgress > curPercent) {
                    curPercent = curProgress;
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                }

                if (count >= 0) {
                    fileOutputStream.write(temp, 0, count);
                }
            } while (count >= 0);

            // On completion the content text is set, the notification is refreshed, and then
            // INSTALL_APK is queued with the file in msg.obj.
            builder.setContentText("下载完成");     //更新通知Content内容
            mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);    //刷新通知
            Message msg = mHandler.obtainMessage();
            msg.obj = apkFile;
            msg.what = INSTALL_APK;
            mHandler.sendMessage(msg);

            fileOutputStream.close();
            inputStream.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // On failure the builder is rebuilt, so the notification loses its progress bar and
            // shows only the failure text.
            initBuilder();
            builder.setContentText("下载失败");   //更新通知Content内容
            mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);    //刷新通知
            mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);    //刷新通知
        } catch (IOException e) {
            e.printStackTrace();
            initBuilder();
            builder.setContentText("下载失败");   //更新通知Content内容
            mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);    //刷新通知
            mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);    //刷新通知
        }
    }

    /**
     * Copies the fetched values into activity fields that mHandler and the download code read
     * later. If a key is missing, its field keeps its previous value.
     */
    class CheckUpdateThread extends Thread {

        public void run() {

            HashMap<String, Object> map = getUpdateJsonData();

            if (map == null) {
                return;
            }
            if (map.get("version") != null) {
                versionLast = (Integer) map.get("version");
            }
            if (map.get("versionName") != null) {
                verLastName = (String) map.get("versionName");
            }
            if (map.get("downloadPath") != null) {
                // Puts the version before the extension. Example: downloadPath "app.apk" with
                // verLastName "2.1" first gives "app.apk_V2.1". split(".apk") then keeps "app",
                // and the result is "app_V2.1.apk".
                downloadUrl = (String) map.get("downloadPath") + "_V" + verLastName;
                downloadUrl = downloadUrl.split(".apk")[0] + "_V" + verLastName + ".apk";
            }
            // The update dialog is requested only for a strictly newer server version code. If
            // versionLast was never set it stays 0, and no dialog is requested.
            if (currentVersion < versionLast) {
                mHandler.sendEmptyMessage(CREATE_DIALOG);
            }

        }

    }

    /**
     * Message codes for mHandler. Each value only has to differ from the others.
     */
    private static final int CREATE_DIALOG = 161;
    private static final int DOWN_UPDATE = 162;
    private static final int INSTALL_APK = 163;
    private static final int NOTIFY_NOTIFICATION = 164;
    /**
     * Created when the activity is constructed on the main thread, so messages posted by the
     * worker threads run on the UI thread. DOWN_UPDATE sets the bar and then queues a separate
     * NOTIFY_NOTIFICATION to repost it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_DIALOG:
                    new UpdateManager(VeldeLiaHomePage.this).showNoticeDialog(downloadUrl);
                    break;
                case DOWN_UPDATE:
                    builder.setProgress(100, curProgress, false); //更新通知进度
                    mHandler.sendEmptyMessage(NOTIFY_NOTIFICATION);
                    break;
                case INSTALL_APK:

                    File apkFile = (File) msg.obj;

                    break;
                case NOTIFY_NOTIFICATION:
                    notification = builder.build();
                    // Reposting under the same id 1 replaces the existing update notification
                    // instead of adding a new one.
                    notificationMgr.notify(1, notification);
                    break;
                default:
                    break;
            }
        }
    };
}
