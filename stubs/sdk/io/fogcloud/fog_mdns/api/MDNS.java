// Stand-in for fog mDNS: asks the device stand-in at system property veldelia.easylink.device ("host:port") over UDP once a second and reports each device once per search.
package io.fogcloud.fog_mdns.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import io.fogcloud.fog_mdns.helper.SearchDeviceCallBack;

public class MDNS {
	private DatagramSocket mSocket;

	public MDNS(Context context) {
	}

	public synchronized void startSearchDevices(String serviceName, final SearchDeviceCallBack callBack) {
		if (mSocket != null) {
			mSocket.close();
		}
		String device = System.getProperty("veldelia.easylink.device");
		// Without the property the search ends here and no callback is ever called, whereas the
		// fog library browses the local network by mDNS.
		if (device == null) {
			return;
		}
		try {
			final DatagramSocket socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			byte[] query = serviceName.getBytes("UTF-8");
			int colon = device.lastIndexOf(':');
			final DatagramPacket packet = new DatagramPacket(query, query.length, new InetSocketAddress(
					device.substring(0, colon), Integer.parseInt(device.substring(colon + 1))));
			mSocket = socket;
			new Thread() {
				@Override
				public void run() {
					Set<String> found = new HashSet<String>();
					byte[] buffer = new byte[4096];
					try {
						while (true) {
							socket.send(packet);
							try {
								while (true) {
									DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
									socket.receive(answer);
									JSONObject json = new JSONObject(new String(buffer, 0, answer.getLength(), "UTF-8"));
									if (found.add(json.getString("MAC"))) {
										callBack.onDevicesFind(0, new JSONArray().put(json));
									}
								}
							} catch (SocketTimeoutException e) {
							}
						}
					} catch (IOException | JSONException e) {
						// stopSearchDevices closed the socket
					}
				}
			}.start();
		} catch (IOException e) {
			callBack.onFailure(-1, e.toString());
		}
	}

	public synchronized void stopSearchDevices(SearchDeviceCallBack callBack) {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
		callBack.onSuccess(0, "search stopped");
	}
}
