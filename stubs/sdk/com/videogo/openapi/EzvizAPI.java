// Stand-in for the EZVIZ Open API entry: keeps the application, app key, server URLs and access token; contacts nothing.
package com.videogo.openapi;

import android.app.Application;

public class EzvizAPI {
	private static final EzvizAPI sInstance = new EzvizAPI();
	public Application application;
	public String appKey;
	public String apiUrl;
	public String webUrl;
	public String accessToken;

	public static void init(Application app, String appKey) {
		sInstance.application = app;
		sInstance.appKey = appKey;
	}

	public static EzvizAPI getInstance() {
		return sInstance;
	}

	public void setServerUrl(String apiUrl, String webUrl) {
		this.apiUrl = apiUrl;
		this.webUrl = webUrl;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
