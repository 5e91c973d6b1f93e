/*
 * Keeps one process-wide list of opened activities so that exit() can finish them all at once.
 * Entries are weak references, so a collected activity is skipped rather than kept alive.
 */
package com.veldelia.android.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class MyActivityManager {
	private static final MyActivityManager instance = new MyActivityManager();
	/**
	 * Grows with every addActivity call and is emptied only by exit().
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static MyActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			// A cleared reference or an activity already finishing is skipped, so finish() is
			// called at most once per live entry.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
