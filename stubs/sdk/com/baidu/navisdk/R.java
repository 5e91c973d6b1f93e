// Stand-in for the Baidu navigation SDK's resource class: the one drawable id the app names (never decoded).
package com.baidu.navisdk;

public final class R {
	public static final class drawable {
		public static final int nsdk_drawable_rg_ic_turn_back = 1;
	}
}
