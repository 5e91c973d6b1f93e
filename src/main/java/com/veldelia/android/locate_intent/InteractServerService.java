/*
 * An IntentService whose handler ignores every intent; the no-argument constructor passes an empty
 * worker-thread name.
 */
package com.veldelia.android.locate_intent;

import android.app.IntentService;
import android.content.Intent;

public class InteractServerService extends IntentService {

	public InteractServerService(String name) {
		super(name);
	}
	public InteractServerService(){
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
