// Stand-in for the EZVIZ SDK's Config: the logging switch the app sets.
package com.videogo.constant;

public class Config {
	public static boolean LOGGING;
}
