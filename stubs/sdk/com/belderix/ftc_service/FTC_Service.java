// Stand-in for the EasyLink FTC service: sends ssid, key and its TCP port over UDP to the device at veldelia.easylink.device ("host:port") until one connects back, then hands over each socket with its JSON body.
package com.belderix.ftc_service;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FTC_Service {
	private static final FTC_Service sInstance = new FTC_Service();
	private ServerSocket mServer;

	public static FTC_Service getInstence() {
		return sInstance;
	}

	public synchronized void transmitSettings(String ssid, String key, int ipAddress, final FTC_Listener listener) {
		stopTransmitting();
		String device = System.getProperty("veldelia.easylink.device");
		if (device == null) {
			return;
		}
		try {
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			byte[] settings = new JSONObject().put("ssid", ssid).put("key", key).put("port", server.getLocalPort())
					.toString().getBytes("UTF-8");
			int colon = device.lastIndexOf(':');
			final DatagramPacket packet = new DatagramPacket(settings, settings.length, new InetSocketAddress(
					device.substring(0, colon), Integer.parseInt(device.substring(colon + 1))));
			server.setSoTimeout(1000);
			mServer = server;
			new Thread() {
				@Override
				public void run() {
					try (DatagramSocket udp = new DatagramSocket()) {
						boolean connected = false;
						while (true) {
							if (!connected) {
								udp.send(packet);
							}
							Socket socket;
							try {
								socket = server.accept();
							} catch (SocketTimeoutException e) {
								continue;
							}
							connected = true;
							try {
								listener.onFTCfinished(socket, readBody(socket.getInputStream()));
							} catch (IOException e) {
								socket.close();
							}
						}
					} catch (IOException e) {
						// stopTransmitting closed the listener
					}
				}
			}.start();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopTransmitting() {
		if (mServer != null) {
			try {
				mServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mServer = null;
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int last = 0; last != 0x0D0A0D0A;) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("request ended in its headers");
			}
			head.write(b);
			last = last << 8 | b;
		}
		Matcher length = Pattern.compile("(?i)Content-Length:\\s*(\\d+)").matcher(head.toString("UTF-8"));
		byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
		new DataInputStream(in).readFully(body);
		return new String(body, "UTF-8");
	}
}
