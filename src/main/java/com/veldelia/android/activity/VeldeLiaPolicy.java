/*
 * Shows a remote policy page in a WebView with JavaScript on, plugins off, file access off and
 * UTF-8 as the default text encoding. The back key first steps back through the WebView's own page
 * history and closes the activity only when there is none, while onBackOnPagePressed closes it at
 * once.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VeldeLiaPolicy extends Activity {

    private WebView instructionsPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veldelia_policy);
        //取得WebView
        instructionsPage = (WebView) findViewById(R.id.wv_individual_instructions_page);
        //获取WebView设置
        WebSettings settings = instructionsPage.getSettings();
        //开启js
        settings.setJavaScriptEnabled(true);
        //关闭插件支持
        settings.setPluginState(WebSettings.PluginState.OFF);
        //滚动条覆盖在内容上
        instructionsPage.setHorizontalScrollbarOverlay(true);
        instructionsPage.setVerticalScrollbarOverlay(true);
        // 不使用内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 允许从网络加载图片
        settings.setBlockNetworkImage(false);
        // 设置WebView不支持文件访问
        settings.setAllowFileAccess(false);
        // 当getsetJavaScriptEnabled(true)时指定TextEncoding页面不会乱码
        settings.setDefaultTextEncodingName("UTF-8");
        instructionsPage.loadUrl("http://www.vendor.example:9018/h5service/index.html#/others/privacy");

        // A plain WebViewClient makes links clicked in the page load inside this WebView rather
        // than being handed to another app.
        instructionsPage.setWebViewClient(new WebViewClient());
        
    }
    
    @Override
    public void onBackPressed() {
        // canGoBack is true only after the user has followed a link, so the first back press on a
        // linked page returns to the page before it.
        if (instructionsPage.canGoBack()) {
            instructionsPage.goBack();
        } else {
            finish();// 关闭当前窗口
        }
    }

    /**
     * 页面返回按钮
     */
    public void onBackOnPagePressed() {
        finish();
    }
}
