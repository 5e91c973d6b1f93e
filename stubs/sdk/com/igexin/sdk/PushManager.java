// Stand-in for the Getui PushManager: keeps the last feedback receipt it is given.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager sInstance = new PushManager();
	public String taskid;
	public String messageid;
	public int actionid;

	public static PushManager getInstance() {
		return sInstance;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		this.taskid = taskid;
		this.messageid = messageid;
		this.actionid = actionid;
		return true;
	}
}
