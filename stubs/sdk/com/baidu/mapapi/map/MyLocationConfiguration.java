// Stand-in for the Baidu map's my-location configuration: only its mode constant is named.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
