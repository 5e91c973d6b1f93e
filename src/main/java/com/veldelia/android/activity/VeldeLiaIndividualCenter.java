/*
 * Drives the personal-center screen. It wires six views to one click handler that opens the about
 * or message screens, dials the service line, or logs out by clearing stored credentials and
 * restarting at the welcome screen. Separate View-taking methods open the nearby and
 * device-sharing screens. On creation it fetches the latest version info using the stored token
 * and compares it with the installed version code. It keeps the result in fields that the manual
 * update check reads later, and back presses need a second press within two seconds to exit.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.veldelia.android.locate_intent.LocateIntentActivity;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldeLiaIndividualCenter extends Activity implements View.OnClickListener {

    private ImageButton imgMsg = null;
    private Button btnLogout = null;
    private RelativeLayout aboutUs = null;
    private RelativeLayout service_tel = null;
    private RelativeLayout message = null;
    private RelativeLayout logout = null;

    // 软件版本更新相关成员
    private int versionLast = 0;
    /**
     * Installed version code; stays 0 when the update fetch fails or the package lookup fails.
     */
    private int currentVersion = 0;
    /**
     * Download link kept only when the server version is newer; checkSoftwareUpdate refuses to
     * proceed while it is null or empty.
     */
    private String downloadUrl = null;
    private UpdateManager mUpdateManager;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets the exit() calls on logout and on double back include this activity.
        MyActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_individual_center);
        initViews();
        // Must follow setContentView because it looks up the checkUpdateText view to show the
        // result.
        autoCheckUpdate();
        // Inject ViewUtils
        ViewUtils.inject(this);

        // Must run after initViews, otherwise the view fields are still null.
        setViewClickListeners();
    }

    private void initViews() {
        imgMsg = (ImageButton) findViewById(R.id.img_btn_msg);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        aboutUs = (RelativeLayout) findViewById(R.id.about_us);
        service_tel = (RelativeLayout) findViewById(R.id.service_tel);
        message = (RelativeLayout) findViewById(R.id.rl_message_individual);
        logout = (RelativeLayout) findViewById(R.id.rl_logout_individual);
    }

    private void setViewClickListeners() {
        imgMsg.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        service_tel.setOnClickListener(this);
        message.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_individual_center, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                Intent intent_about = new Intent(VeldeLiaIndividualCenter.this, VeldeLiaAboutUs.class);
                startActivity(intent_about);
                overridePendingTransition(R.anim.activity_up, R.anim.fade_out);
                break;
            case R.id.service_tel:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Uri uri = Uri.parse("tel:4001234567");
                Intent intent_tel = new Intent(Intent.ACTION_DIAL, uri);
                intent_tel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_tel);
                break;
            case R.id.rl_message_individual:
                Intent myIntent = new Intent(VeldeLiaIndividualCenter.this, VeldeliaMessage.class);
                startActivity(myIntent);
                break;
            case R.id.rl_logout_individual:
                // VeldeliaMessage reads userid from this same "config" file, so removing it makes
                // that screen skip its query.
                SharedPreferences sharedPre = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.remove("username");
                editor.remove("password");
                editor.remove("userid");
                editor.commit();
                Intent intent = new Intent(this, VeldeLiaWelcome.class);
                // NEW_TASK with CLEAR_TASK empties the current task so the welcome screen becomes
                // its root and Back cannot return to a logged-out screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Runs after the welcome activity is started, so the app keeps a live screen while
                // the tracked activities are closed.
                MyActivityManager.getInstance().exit();
                break;
            default:
                break;
        }

    }

    /**
     * 内容摘要 ：退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press rule: the first press at t=10000 with exitTime=0 differs by 10000 > 2000,
        // so it toasts and sets exitTime=10000; a second press at t=11500 differs by 1500 and
        // exits. Returning true consumes the key either way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                MyActivityManager.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 内容摘要 ：  打开查看周边信息界面
     */
    public void onNearby(View view) {

        // Takes a View only so it can serve as a click handler; the view is not read.
        Intent intent = new Intent(this, LocateIntentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_up, R.anim.fade_out);

    }

    /**
     * 内容摘要 ：  共享设备给朋友
     */
    public void shareToWeixinIndual(View view) {
        // Delegates to shareDevicesToFriends, which opens the share list screen rather than a
        // direct share.
        shareDevicesToFriends();
    }

    /**
     * 内容摘要 ：  打开共享用户列表界面
     */
    public void shareDevicesToFriends() {

        Intent myIntent = new Intent(VeldeLiaIndividualCenter.this, com.veldelia.android.individual.share.ShareDeviceActivity.class);
        startActivity(myIntent);

    }

    /**
     * 内容摘要 ：  简单分享，采用分享sdk
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // Both connection and read timeouts are 20 * 1000 ms, i.e. 20 seconds.
        ShareSDK.setConnTimeout(20 * 1000);
        ShareSDK.setReadTimeout(20 * 1000);
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.sample-site.example");
        // text是分享文本
        oks.setText("守护保平安");
        // url是分享的链接
        oks.setUrl("http://www.sample-site.example");
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.sample-site.example");

        oks.setDialogMode();
        oks.show(this);
    }


    //软件更新相关操作函数(包含自动更新和手动检测)

    public void autoCheckUpdate() {
        // A null map means the server returned nothing or unparseable JSON; the version fields
        // then stay at 0.
        HashMap<String, Object> hashmap = getUpdateJsonData();

        if (null == hashmap) {
            Toast.makeText(getApplicationContext(), "更新出错，请重试", Toast.LENGTH_SHORT).show();
        } else {
            // A non-null map always holds "version", because a parse failure nulls the whole map.
            versionLast = (Integer) hashmap.get("version");
            TextView updateInfo = (TextView) findViewById(R.id.checkUpdateText);
            currentVersion = getVersionCode(getApplicationContext());

            // Example: server version 5 against installed 4 shows red "new version" text and
            // stores the link; 4 against 4 shows black "latest" text.
            if (versionLast > currentVersion) {
                //显示提示信息
                updateInfo.setTextColor(Color.rgb(255, 0, 0));
                updateInfo.setText("有新版本，请更新");
                downloadUrl = (String) hashmap.get("downloadPath");
            } else {
                updateInfo.setText("已为最新版本");
                updateInfo.setTextColor(Color.rgb(0, 0, 0));
            }
        }
    }

    public void checkSoftwareUpdate(View view) {
        // Relies on fields set by autoCheckUpdate; if that failed, both are 0 and the user is told
        // the app is already current.
        if (versionLast > currentVersion) {
            // Covers a missing or empty downloadPath while the server version is newer.
            if (null == downloadUrl || "".equals(downloadUrl)) {
                Toast.makeText(getApplicationContext(), "请稍后", Toast.LENGTH_SHORT).show();
            } else {
                mUpdateManager = new UpdateManager(VeldeLiaIndividualCenter.this);
                mUpdateManager.showNoticeDialog(downloadUrl);
            }
        } else {
            Toast.makeText(getApplicationContext(), "当前已为最新版本", Toast.LENGTH_LONG).show();
        }
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo("com.veldelia.android.activity", 0).versionCode;
            System.out.println("当前versionCode：" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取最新版本更新json数据
     */
    private HashMap<String, Object> getUpdateJsonData() {
        // The token comes from the same "config" preferences; when it is absent, an empty string
        // is passed.
        String jsonString = VeldeLiaWebServiceUtil.checkUpdate(getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
        HashMap<String, Object> map = null;
        // A null or empty response leaves map null, which the caller treats as an update error.
        if (null != jsonString && !"".equals(jsonString)) {
            map = new HashMap<String, Object>();
            try {
                JSONObject obj = new JSONObject(jsonString);
                // The version is read as a string and parsed, so "12" becomes the int 12 for
                // comparison with the installed code.
                map.put("version", Integer.parseInt(obj.getString("version")));
                map.put("downloadPath", obj.getString("downloadPath"));

                //打印最新的版本号 和 下载地址
                System.out.println(obj.getString("version"));
                System.out.println(obj.getString("downloadPath"));

            } catch (JSONException e) {
                System.out.println("jsonString格式解析出错！");
                e.printStackTrace();
                // Reset to null so a partly filled map is never returned.
                map = null;
            }
        } else {
            System.out.println("jsonString 为空");
        }

        return map;
    }
}
