/*
 * Holds a helper that requests portrait orientation for the given activity.
 */
package com.veldelia.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class VeldeLiaUtils {
	public static void setProtraitOrientationEnabled(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
