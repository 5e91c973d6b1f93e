// Stand-in for the Baidu map's gesture settings: keeps each switch.
package com.baidu.mapapi.map;

public class UiSettings {
	public boolean zoomGesturesEnabled;
	public boolean scrollGesturesEnabled;
	public boolean rotateGesturesEnabled;
	public boolean overlookingGesturesEnabled;
	public boolean compassEnabled;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
