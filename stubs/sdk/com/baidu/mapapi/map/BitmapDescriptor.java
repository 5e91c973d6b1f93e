// Stand-in for a Baidu map icon: keeps the resource id it was made from (never decoded).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resourceId;
	public boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
