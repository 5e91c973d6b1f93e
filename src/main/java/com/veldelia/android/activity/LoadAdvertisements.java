/*
 * Shows the activity_load_advertisements layout when created; it keeps no state and handles no
 * input of its own.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoadAdvertisements extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_advertisements);
	}

}
