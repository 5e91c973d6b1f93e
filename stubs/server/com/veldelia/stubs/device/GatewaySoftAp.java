// Stand-in for the 6037 gateway's soft-AP configuration endpoint: a TCP server on 127.0.0.1 taking the home Wi-Fi credentials.
package com.veldelia.stubs.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per connection: reads 3E 3E 3E, answers 15 15 15, reads "ssid:<ssid>,password:<pwd>" (one write, no
 * terminator), keeps both ("joins") and answers {"MAC":"<mac>"} in one write, then closes. Anything
 * else closes the connection unanswered.
 */
public class GatewaySoftAp {
	private static final Pattern CREDENTIALS = Pattern.compile("ssid:(.*),password:(.*)", Pattern.DOTALL);
	private final String mMac;
	private ServerSocket mServer;
	public volatile String ssid;
	public volatile String password;

	public GatewaySoftAp(String mac) {
		mMac = mac;
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mServer = server;
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						try {
							configure(socket);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							socket.close();
						}
					}
				} catch (IOException e) {
					// stop() closed the server
				}
			}
		}.start();
		return server.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		if (mServer != null) {
			mServer.close();
			mServer = null;
		}
	}

	private void configure(Socket socket) throws IOException {
		socket.setSoTimeout(20000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] hello = new byte[3];
		in.readFully(hello);
		if (hello[0] != 0x3E || hello[1] != 0x3E || hello[2] != 0x3E) {
			return;
		}
		out.write(new byte[] { 0x15, 0x15, 0x15 });
		byte[] buffer = new byte[512];
		int n = in.read(buffer);
		Matcher credentials = CREDENTIALS.matcher(new String(buffer, 0, Math.max(n, 0), "UTF-8"));
		if (credentials.matches()) {
			ssid = credentials.group(1);
			password = credentials.group(2);
			out.write(("{\"MAC\":\"" + mMac + "\"}").getBytes("UTF-8"));
		}
	}

	/** Arguments: port MAC. */
	public static void main(String[] args) throws IOException {
		System.out.println("Gateway soft-AP on 127.0.0.1:" + new GatewaySoftAp(args[1]).start(Integer.parseInt(args[0])));
	}
}
