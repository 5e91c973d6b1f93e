package com.veldelia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.utils.VeldeLiaDialogManager;
import com.veldelia.android.utils.VeldeLiaWifiManager;
import com.veldelia.android.view.DropEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that collects the router SSID, its password and a placement location for a new device,
 * then passes them to VeldeLiaConnection. onCreate loads the stored device type, checks Wi-Fi,
 * builds the views, fills in the SSID and saved password, and registers a Wi-Fi receiver that
 * keeps those fields current. The connect button saves the password under its SSID, may require
 * location services, and starts VeldeLiaConnection with request code 17. A result code of 33 ends
 * this screen and broadcasts a refresh.
 */
public class VeldeLiaDevicesAdd extends Activity implements View.OnClickListener{
    private ImageView imgSign = null; // 箭头符号
    private ImageView imgLight = null;   // 推动灯

    private TextView tvAddDir = null;
    private TextView tvOthers = null;  // 连接其它的WIFI
    private TextView tvSSID = null;  // 路由器的SSID名称
    private EditText etWifiPsd = null;  // 连接的WIFI的密码
    private ImageView imgPsdVisible = null;
    /**
     * Tracks whether the password is shown in plain text; onClick flips it after swapping the icon
     * and transformation method.
     */
    private boolean isVisible  = false;


    private EditText etPosition = null;// 设备放置位置
    /**
     * Source of the "position" extra sent on connect; its dropdown adapter is installed in
     * initData.
     */
    private DropEditText drop = null;

    private Button btnConn = null; // 连接按钮


    private Context ctx = null;


    /**
     * Stores one entry per SSID, mapping the trimmed SSID text to the last password entered for
     * it; reads use "none" as the missing-value marker.
     */
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;

    /**
     * App-wide "config" preferences; onCreate reads currentType, devap and ap_psd from it once.
     */
    private SharedPreferences dt = null;

    /**
     * Chooses the images and instruction text in initViews and decides in onClick whether location
     * must be on; it is the empty string when the key is absent, in which case no image branch
     * matches.
     */
    private String currentType = null;

    private String devAP = null; //设备名称
    private String appsd = null; // 设备热点密码

    /**
     * Set once, when getWiFiManagerInstance first builds the wrapper, and sent to
     * VeldeLiaConnection as the "ipAddr" extra.
     */
    public static int ipAddr;
    /**
     * Set to true by the receiver when a NETWORK_STATE_CHANGED broadcast reports CONNECTED.
     */
    public boolean isNetworkConnecting = false;
    /**
     * Static, so it is shared by every instance; set when the no-network dialog is shown, and it
     * stops onCreate from showing the dialog again and the receiver from re-checking Wi-Fi.
     */
    public static boolean sIsNetworkAlertVisible = false;
    /**
     * Passed to showDialog; onCreateDialog hands this id to mDialogManager.
     */
    private final static int NO_NETWORK_DIALOG_ID = 2;
    private VeldeLiaDialogManager mDialogManager = null;
    private VeldeLiaWifiManager mWifiManager = null;

    /**
     * The result handler accepts code 3 and code 5; requestPermission uses code 5.
     */
    private static int REQUEST_PERMISSION_CODE = 3;
    private static int REQUEST_PERMISSION_CODES = 5;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: currentType must be read before initViews, which branches on it, and
        // the views must exist before initData and the receiver write to them.
        super.onCreate(savedInstanceState);
        requestPermission();
        setContentView(R.layout.activity_veldelia_devices_add);

        //添加界面
        MyActivityManager.getInstance().addActivity(this);
        ctx = this;
        //初始化SharedPreferences
        sp = ctx.getSharedPreferences("SSID_PASSWORD", MODE_PRIVATE);
        editor = sp.edit();

        //初始化dt
        dt = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        currentType = dt.getString("currentType", "");
        devAP = dt.getString("devap", "");
        appsd = dt.getString("ap_psd", "");

        //检查WIFI环境
        if (!isNetworkConnecting && !sIsNetworkAlertVisible) {
            // Shows a dialog if Wi-Fi is down; the boolean it returns is not used here.
            checkNetwork("ONCREATE"); //检查网络连通性
        }

        initViews();
        setViewClickListeners();

        initData();


        // Registered only after the views are built, because onReceive writes to tvSSID and
        // etWifiPsd; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);


        // Asks separately for coarse location using request code 1, which
        // onRequestPermissionsResult does not handle.
        Request();

    }

    private void initData() {
        // The wrapper is queried up to three times. When the SSID is non-empty, it is shown and
        // locked so it cannot be edited, and a saved password is filled in. For example, if
        // "HomeNet" was saved with "abc123", that text is placed in etWifiPsd. A password saved as
        // the literal "none" is treated as absent.
        if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0){
            tvSSID.setText(getWiFiManagerInstance().getCurrentSSID());
            if (sp != null) {
                String s = sp.getString(getWiFiManagerInstance().getCurrentSSID(), "none");
                if (!s.equals("none")) {
                    etWifiPsd.setText(s);
                }
            }
            tvSSID.setEnabled(false);
            tvSSID.setFocusable(false);
            tvSSID.setFocusableInTouchMode(false);
        }
        // Fixed list of nine room names; getView builds a new TextView on every call and ignores
        // convertView.
        drop.setAdapter(new BaseAdapter() {
            private List<String> mList = new ArrayList<String>(){
                { // 初始化位置列表
                    add("主卧"); add("次卧");
                    add("书房"); add("客厅");
                    add("餐厅"); add("厨房");
                    add("卫生间"); add("阳台");
                    add("入户门");

                }
            };
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView mTextview = new TextView(VeldeLiaDevicesAdd.this);
                mTextview.setText(mList.get(position));
                return mTextview;
            }
        });
    }

    private void setViewClickListeners() {
        // All three clickable views route to this activity's onClick, which switches on the view
        // id.
        tvOthers.setOnClickListener(this);
        imgPsdVisible.setOnClickListener(this);
        btnConn.setOnClickListener(this);
    }

    private void initViews() {
        tvAddDir = (TextView) findViewById(R.id.tv_add_device_directions);

        tvSSID= (TextView) findViewById(R.id.tv_ssid);//路由器的SSID名称

        imgSign = (ImageView) findViewById(R.id.img_sign);//箭头标记
        imgLight = (ImageView) findViewById(R.id.img_light);//推动灯

        // Only imgSign, imgLight and tvAddDir depend on the type; an unmatched type leaves the
        // layout's default images and text.
        if (currentType.equals("甲烷气体探测器") ||
                currentType.equals("丙烷气体探测器")) {
            imgSign.setBackgroundResource(R.drawable.add_tianranqi);
            imgLight.setBackgroundResource(R.drawable.light_tianranqi);

        } else if (currentType.equals("依爱无线中继器") ||
                currentType.equals("可燃气体探测器")){
            imgSign.setBackgroundResource(R.drawable.add_zhongjiqi);
            imgLight.setBackgroundResource(R.drawable.light_zhongjiqi);
        } else if (currentType.equals("6037型智能网关")) {
            imgSign.setBackgroundResource(R.drawable.repeater_lora_add_image);
            imgLight.setBackgroundResource(R.drawable.repeater_lora_add_light_icon);
            tvAddDir.setText("接通电源，长按按键3 ~ 5秒\n确认设备处于图中的待连接状态");
        }

        tvOthers = (TextView) findViewById(R.id.tv_others);

        etWifiPsd = (EditText) findViewById(R.id.et_wifi_psd);
        imgPsdVisible = (ImageView) findViewById(R.id.img_psd_visible);
        imgPsdVisible.setBackgroundResource(R.drawable.psd_invisible);
        etPosition = (EditText) findViewById(R.id.et_position);
        drop = (DropEditText) findViewById(R.id.drop_edit);
        btnConn = (Button) findViewById(R.id.btn_conn);
        // The light blinks from creation until a result code of 33 arrives in onActivityResult.
        startFlick(imgLight);
    }

    private boolean checkNetwork(String str) {
        // mDialogManager must be created before showDialog, because onCreateDialog delegates to it
        // and falls back to the superclass while it is null.
        if (!getWiFiManagerInstance().isWifiConnected()) {
            sIsNetworkAlertVisible = true;
            mDialogManager = new VeldeLiaDialogManager(this);
            showDialog(NO_NETWORK_DIALOG_ID);
            return false;
        } else {
            return true;
        }
    }

    public VeldeLiaWifiManager getWiFiManagerInstance(){
        // Lazily creates the wrapper. ipAddr is captured only at this first creation, so later
        // Wi-Fi changes do not update it through this method.
        if (mWifiManager == null){
            mWifiManager = new VeldeLiaWifiManager(this);
            ipAddr = mWifiManager.getCurrentIpAddressConnectedInt();
        }
        return mWifiManager;
    }
    static WifiManager.MulticastLock multicastLock;

    @Override
    protected Dialog onCreateDialog(int id) {
        return mDialogManager != null ? mDialogManager.onCreateDialog(id) : super.onCreateDialog(id);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.tv_others:
                // Opens the system Wi-Fi settings; when the user joins another network there, the
                // receiver updates the SSID and password fields.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.img_psd_visible:
                if (!isVisible) {
                    imgPsdVisible.setBackgroundResource(R.drawable.psd_visible);
                    etWifiPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    imgPsdVisible.setBackgroundResource(R.drawable.psd_invisible);
                    etWifiPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                isVisible = !isVisible;
                // Requests a redraw so the new transformation method takes effect on the displayed
                // text.
                etWifiPsd.postInvalidate();
                break;

            case R.id.btn_conn:
                // The password is saved before leaving so that initData or the receiver can fill
                // it in next time. An empty SSID field saves the password under the empty key.
                if (editor != null) {
                    editor.putString(tvSSID.getText().toString().trim(),
                            etWifiPsd.getText().toString().trim()); // 保存密码
                    editor.commit();
                }

                boolean isGPSEnabled = false;
                boolean isNetworkEnabled = false;
                LocationManager locationManager = (LocationManager) this
                        .getSystemService(Context.LOCATION_SERVICE);
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean result;
                // Location counts as on if either the GPS provider or the network provider is
                // enabled.
                result = isGPSEnabled || isNetworkEnabled;

                // Only on API 23 or later, and only for types containing "网关", is location
                // required. For example, type "6037型智能网关" on API 26 with both providers off shows
                // a toast and opens location settings with request code 1 instead of connecting;
                // the user must press connect again afterwards.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && currentType.contains("网关")){
                    if(result == false){
                        Toast.makeText(this, "请先打开GPS定位功能", Toast.LENGTH_LONG).show();
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                    }else{
                        intent = new Intent(this, VeldeLiaConnection.class);
                        //把这些数剧给自定义的连接到设备的页面
                        intent.putExtra("ssid", tvSSID.getText().toString().trim());
                        intent.putExtra("wifipsd", etWifiPsd.getText().toString().trim());
                        // The position comes from the dropdown field drop, not from etPosition.
                        intent.putExtra("position", drop.getText().toString().trim());
                        intent.putExtra("ipAddr", ipAddr);

                        intent.putExtra("currentType", currentType);
                        // Request code 17; onActivityResult branches on the result code rather
                        // than on this request code.
                        startActivityForResult(intent, 17);
                    }
                }else{
                    intent = new Intent(this, VeldeLiaConnection.class);
                    //把这些数剧给自定义的连接到设备的页面
                    intent.putExtra("ssid", tvSSID.getText().toString().trim());
                    intent.putExtra("wifipsd", etWifiPsd.getText().toString().trim());
                    intent.putExtra("position", drop.getText().toString().trim());
                    intent.putExtra("ipAddr", ipAddr);

                    intent.putExtra("currentType", currentType);
                    startActivityForResult(intent, 17);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 32 is ignored. Code 33 stops the blinking, finishes the activity and
        // broadcasts "com.veldelia.refresh"; finish() does not return early, so the broadcast is
        // still sent. Any other result from request 1 toasts based on the GPS provider only,
        // whereas onClick accepts either provider.
        if (resultCode != 32) {
            if (resultCode == 33) {
                stopFlick(imgLight);
                finish();
                Intent broad = new Intent();
                broad.setAction("com.veldelia.refresh");
                sendBroadcast(broad);
            } else if (requestCode == 1) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(this, "用户打开定位服务", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(this, "请打开定位服务", Toast.LENGTH_LONG).show();

                }
            }
        }
    }


    private void startFlick(View view) {
        if (null == view) {
            return;
        }

        // Fades from fully opaque to transparent over 500 ms, then restarts at opaque with no end,
        // giving a blink about twice per second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    private void stopFlick(View view) {
        if (null == view) {
            return;
        }

        // Clearing the animation puts the view back at its normal alpha.
        view.clearAnimation();
    }



    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // When the supplicant reports a disconnect, both fields are cleared; the result of the
            // isWifiConnected call is discarded.
            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                boolean hasConnect = intent.getBooleanExtra(
                        WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (!hasConnect) {
                    if (!sIsNetworkAlertVisible) {
                        getWiFiManagerInstance().isWifiConnected();
                    }
                    tvSSID.setText("");
                    etWifiPsd.setText("");
                }
            }

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                info.getType(); // 连接网络类型
                NetworkInfo.DetailedState dstate = info.getDetailedState(); // 连接网络的信息
                // On CONNECTED, the SSID is read from the system WifiManager, its quotes are
                // removed, and the field is locked again; the saved password is looked up with the
                // same "none" marker that initData uses.
                if (dstate == NetworkInfo.DetailedState.CONNECTED) {// 已连接上网络
                    isNetworkConnecting = true;

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wi = wifiManager.getConnectionInfo();
                    String ssid = VeldeLiaWifiManager.removeSSIDQuotes(wi.getSSID());
                    tvSSID.setText(ssid);
                    tvSSID.setEnabled(false);
                    tvSSID.setFocusable(false);
                    tvSSID.setFocusableInTouchMode(false);
                    if (sp != null) {
                        String s = sp.getString(tvSSID.getText().toString(), "none");
                        if (!s.equals("none")) {
                            etWifiPsd.setText(s);
                        }
                    }
                }
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is assigned when the object is built, so this check passes and the receiver
        // registered in onCreate is removed.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }





    private void requestPermission() {
        // If any of the seven permissions is missing, all seven are requested together with code
        // 5. The request is asynchronous, so onCreate carries on with layout and Wi-Fi setup
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) !=
                    PackageManager.PERMISSION_GRANTED)) {
                // 没有权限，申请权限。
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CHANGE_NETWORK_STATE}, REQUEST_PERMISSION_CODES);
                return;
            }
        }
    }

    void Request() {
        // Requests coarse location with code 1; that code matches neither branch of
        // onRequestPermissionsResult, so its outcome gets no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 5, permissions are checked in order. The handler returns at the first one for
        // which a rationale should be shown, skipping the rest; otherwise it toasts once per
        // denied permission, so two denials without rationale give two toasts. For code 3, only
        // the first entry is checked.
        if (requestCode == REQUEST_PERMISSION_CODE || requestCode == REQUEST_PERMISSION_CODES) {
            if (REQUEST_PERMISSION_CODE == requestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(this, "扫码需要打开摄像头", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "拒绝打开摄像头", Toast.LENGTH_SHORT).show();
                }
            }
            if (REQUEST_PERMISSION_CODES == requestCode) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            Toast.makeText(this, "需要权限", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "拒绝获取权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
