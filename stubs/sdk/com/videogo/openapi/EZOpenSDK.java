// Stand-in for the EZVIZ EZOpenSDK: exists once initLib ran, keeps its arguments and records login-page and logout calls; opens nothing.
package com.videogo.openapi;

import android.app.Application;

public class EZOpenSDK {
	private static EZOpenSDK sInstance;
	public Application application;
	public String appKey;
	public String loadLibraryPath;
	public boolean loginPageOpened;
	public boolean loggedOut;

	public static boolean initLib(Application app, String appKey, String loadLibraryPath) {
		sInstance = new EZOpenSDK();
		sInstance.application = app;
		sInstance.appKey = appKey;
		sInstance.loadLibraryPath = loadLibraryPath;
		return true;
	}

	public static EZOpenSDK getInstance() {
		return sInstance;
	}

	public void openLoginPage() {
		loginPageOpened = true;
	}

	public void logout() {
		loginPageOpened = false;
		loggedOut = true;
	}
}
