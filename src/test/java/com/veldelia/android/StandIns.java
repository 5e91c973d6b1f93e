package com.veldelia.android;

import com.veldelia.stubs.cloud.CloudServer;

import com.veldelia.android.database.dao.VeldeliaDBHelper;

import io.moquette.broker.Server;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

/**
 * Starts the cloud stand-in and an MQTT broker on this machine and points the app's settings at them.
 * The app reads the addresses once per Robolectric class loader, so a port already set is kept.
 */
public final class StandIns {
	private StandIns() {
	}

	public static CloudServer startCloud() throws Exception {
		String url = System.getProperty("veldelia.soap.url");
		CloudServer cloud = CloudServer.start(url == null ? 0 : new URL(url).getPort(),
				new File("stubs/server/cloud-seed.json"));
		System.setProperty("veldelia.soap.url", cloud.soapUrl());
		System.setProperty("veldelia.ezviz.url", cloud.ezvizUrl());
		return cloud;
	}

	public static Server startBroker() throws Exception {
		String url = System.getProperty("veldelia.mqtt.url");
		int port;
		if (url == null) {
			ServerSocket socket = new ServerSocket(0);
			port = socket.getLocalPort();
			socket.close();
			System.setProperty("veldelia.mqtt.url", "tcp://127.0.0.1:" + port);
		} else {
			port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		Server broker = new Server();
		broker.startServer(config);
		return broker;
	}

	/** Forgets the shared database helper, whose file Robolectric replaces for each test. */
	public static void resetDatabase() throws Exception {
		Field instance = VeldeliaDBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
