// Stand-in for xUtils ViewUtils: the app's activity carries no xUtils annotations, so there is nothing to inject.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
	public static void inject(Activity activity) {
	}
}
