// Stand-in for an EasyLink Wi-Fi device: on UDP 127.0.0.1 it takes the FTC settings datagram, "joins" that Wi-Fi and connects back with its JSON, and answers mDNS queries with its JSON.
package com.veldelia.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datagrams it takes: the service name "_easylink._tcp.local." (answered with one datagram holding the
 * device's JSON) or the FTC settings {"ssid","key","port"}. For settings with a port it has not yet
 * connected to, it keeps ssid and key and opens TCP to the sender's address at that port, sends
 * "POST / HTTP/1.1" with its JSON as the body and keeps the app's answer: its headers and as many
 * body bytes as its Content-Length gives.
 */
public class EasyLinkDevice {
	private static final String SERVICE = "_easylink._tcp.local.";
	private final String mIdentity;
	private DatagramSocket mSocket;
	public volatile String ssid;
	public volatile String key;
	public volatile String reply;

	/** identity: the JSON the device reports, with "MAC" and "DI" (and "C" for a configurable device). */
	public EasyLinkDevice(JSONObject identity) {
		mIdentity = identity.toString();
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		final DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		mSocket = socket;
		new Thread() {
			@Override
			public void run() {
				serve(socket);
			}
		}.start();
		return socket.getLocalPort();
	}

	public synchronized void stop() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	private void serve(DatagramSocket socket) {
		byte[] buffer = new byte[4096];
		int connectedPort = -1;
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String text = new String(buffer, 0, packet.getLength(), "UTF-8");
				if (text.equals(SERVICE)) {
					byte[] answer = mIdentity.getBytes("UTF-8");
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				} else if (text.startsWith("{")) {
					JSONObject settings = new JSONObject(text);
					int port = settings.getInt("port");
					if (port != connectedPort) {
						connectedPort = port;
						ssid = settings.optString("ssid");
						key = settings.optString("key");
						connectBack(packet.getAddress(), port);
					}
				}
			}
		} catch (IOException | JSONException e) {
			// stop() closed the socket
		}
	}

	private void connectBack(final InetAddress host, final int port) {
		new Thread() {
			@Override
			public void run() {
				try (Socket socket = new Socket(host, port)) {
					byte[] body = mIdentity.getBytes("UTF-8");
					OutputStream out = socket.getOutputStream();
					out.write(("POST / HTTP/1.1\r\nHost: " + host.getHostAddress() + ":" + port
							+ "\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
					out.write(body);
					out.flush();
					InputStream in = socket.getInputStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = in.read(buffer)) != -1;) {
						answer.write(buffer, 0, n);
					}
					String head = answer.toString("ISO-8859-1");
					head = head.substring(0, head.indexOf("\r\n\r\n") + 4);
					Matcher length = Pattern.compile("Content-Length: (\\d+)").matcher(head);
					int size = length.find() ? Math.min(Integer.parseInt(length.group(1)), answer.size() - head.length()) : 0;
					reply = new String(answer.toByteArray(), 0, head.length() + size, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Arguments: port MAC DI. */
	public static void main(String[] args) throws Exception {
		EasyLinkDevice device = new EasyLinkDevice(new JSONObject().put("MAC", args[1]).put("DI", args[2]));
		System.out.println("EasyLink device on 127.0.0.1:" + device.start(Integer.parseInt(args[0])));
	}
}
