// Stand-in for the EZVIZ SDK's playback helper: one instance that keeps the manager and serial it is asked to play; plays nothing.
package com.videogo.realplay;

import android.app.Application;

public class RealPlayerHelper {
	private static RealPlayerHelper sInstance;
	public final Application application;
	public RealPlayerManager manager;
	public String serial;

	private RealPlayerHelper(Application application) {
		this.application = application;
	}

	public static synchronized RealPlayerHelper getInstance(Application application) {
		if (sInstance == null) {
			sInstance = new RealPlayerHelper(application);
		}
		return sInstance;
	}

	public void startRealPlayTask(RealPlayerManager manager, String serial) {
		this.manager = manager;
		this.serial = serial;
	}
}
