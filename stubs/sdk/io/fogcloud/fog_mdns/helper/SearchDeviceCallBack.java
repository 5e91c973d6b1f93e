// Stand-in for fog mDNS's search callback: no-op methods the app's subclasses override.
package io.fogcloud.fog_mdns.helper;

import org.json.JSONArray;

public class SearchDeviceCallBack {
	public void onSuccess(int code, String message) {
	}

	public void onFailure(int code, String message) {
	}

	public void onDevicesFind(int code, JSONArray devices) {
	}
}
