/*
 * Hosts a local HTML map page from the app's assets in a WebView, with a back button. onCreate
 * enables JavaScript, attaches a progress logger and a client that keeps navigation in the same
 * view, then loads the asset page. The back button simply finishes the activity.
 */
package com.veldelia.android.device_output.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veldelia.android.activity.R;

public class PathPlanningActivity extends AppCompatActivity {

    private WebView planWebView;
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.path_planning_activity);
        backBtn = (ImageView) findViewById(R.id.dev_output_v2_path_planning_activity_back_btn);
        planWebView = (WebView) findViewById(R.id.dev_output_v2_path_planning_activity_wv);
        //启用webview中的js功能
        planWebView.getSettings().setJavaScriptEnabled(true);

        // Progress is only printed to standard output; a value of 100 means the page has finished
        // loading.
        planWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // 网页加载完成
                    System.out.println("网页加载完成");
                } else {
                    // 网页加载中
                    System.out.println("加载中");
                }
            }
        });
        planWebView.setWebViewClient(new WebViewController());

        //获取资产文件夹下的网页加载到webview中
        planWebView.loadUrl("file:///android_asset/homeTest/HomeMap.html");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Loads every requested URL back into the same WebView and returns true, so link taps stay
     * inside this screen instead of being handed to another app.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 可以在这里拦截URL，进行自定义处理
            view.loadUrl(url);
            return true;
        }
    }
}
