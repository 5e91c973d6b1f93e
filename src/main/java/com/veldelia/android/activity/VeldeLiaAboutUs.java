/*
 * Shows a static screen by inflating the about-us layout; it has no state or logic.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于我们
 */
public class VeldeLiaAboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}
}
