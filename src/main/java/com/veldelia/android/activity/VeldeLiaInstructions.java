/*
 * Shows a help page bundled in the app's assets in a WebView with JavaScript and file access
 * enabled. The back key steps back through the page history before closing the activity.
 */
package com.veldelia.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用于查看说明的Activity
 */
public class VeldeLiaInstructions extends Activity {
	private WebView instructionsPage = null;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veldelia_instructions);

		instructionsPage = (WebView) findViewById(R.id.wv_individual_instructions_page);
		
		WebSettings webSettings = instructionsPage.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setPluginState(WebSettings.PluginState.ON);      
		instructionsPage.setHorizontalScrollbarOverlay(true);
		instructionsPage.setVerticalScrollbarOverlay(true);	
		
		webSettings.setBuiltInZoomControls(false);	//关闭内置缩放控件
		webSettings.setBlockNetworkImage(false);        //不阻止加载网络图片
		
		webSettings.setAllowFileAccess(true);           //设置可以访问文件
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        
        instructionsPage.loadUrl("file:///android_asset/instructionstest/instructions.html");//加载assets目录下的文件
        // With a plain WebViewClient set, links followed from the page load inside this WebView.
        instructionsPage.setWebViewClient(new WebViewClient());//设置Web视图 
	}
	
	@Override
	public void onBackPressed() {
			// Walks back through the WebView history and finishes only when there is no earlier
			// page.
			if (instructionsPage.canGoBack()) {
				instructionsPage.goBack();
			} else {
				finish();
			}
	}

	/**
	 * Closes the activity directly without consulting the WebView history, unlike onBackPressed.
	 */
	public void onBackOnPagePressed(){
		finish();
	}

}
