/*
 * Returns the shared external storage root path; the activity passed to the constructor is not
 * kept.
 */
package com.veldelia.android.individual.protrait.utils;

import android.app.Activity;
import android.os.Environment;

/**
 * 存储目录
 */
public class DirectoryUtil {

	public DirectoryUtil(Activity activity) {
	}

	/** 内置存储的根目录，末尾不带 '/' */
	public String getInnerSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
