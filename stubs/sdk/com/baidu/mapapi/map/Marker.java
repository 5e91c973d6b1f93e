// Stand-in for a Baidu map marker: keeps its position and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng mPosition;
	public final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
