// Stand-in for ShareSDK's entry: keeps its context and timeouts.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static Context context;
	public static int connTimeout;
	public static int readTimeout;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	public static void setConnTimeout(int timeout) {
		connTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}
}
