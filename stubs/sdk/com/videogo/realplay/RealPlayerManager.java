// Stand-in for the EZVIZ SDK's playback manager: keeps its context.
package com.videogo.realplay;

import android.content.Context;

public class RealPlayerManager {
	public final Context context;

	public RealPlayerManager(Context context) {
		this.context = context;
	}
}
