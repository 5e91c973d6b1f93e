// Stand-in for the product's cloud: its SOAP web service (Interface.asmx, called by VeldeLiaWebServiceUtil)
// and the EZVIZ Open API (api/method, called by VeldeliaYSCameralUtils), plus the files their replies name.
// Plain http on 127.0.0.1; state and operations are in CloudState.
//
// Run on its own (after `mvn test-compile`; org.json comes from android-all and runs outside Robolectric):
//   java -cp target/test-classes:target/android-all-sys.jar com.veldelia.stubs.cloud.CloudServer 9020 stubs/server/cloud-seed.json
// then start the app with -Dveldelia.soap.url=http://127.0.0.1:9020/Interface.asmx
// and -Dveldelia.ezviz.url=http://127.0.0.1:9020/api/method (port 0 = a free port; both URLs are printed).
//
// Seed (JSON object; every list may be left out):
//   users:    [{userId, userName, password, telephone, token (""), gender ("male"/"female"), birthday (yyyy-MM-dd),
//               verifyCode ("123456")}]
//   devices:  [{devId, userId (owner), devType, location, macAddr, rank (1 repeater/gateway/stand-alone, 2 under the
//               rank-1 device of the same macAddr), online (1), fwVer ("1.0.0"), latestVer ("1.0.0"), valve (0),
//               guard (0), isSound ("NO"), imei (""), runTime (text; absent = unknown)}]
//   samples:  [{devId, time (yyyy-MM-dd HH:mm:ss) or minutesAgo, devStatus, dataType, dataValue (integer text)}]
//   contacts: [{devId, personName, personPhone}]
//   guards:   [{Id, userId, devId, startTime, endTime, isSecondDay, cycle, setType, flag, remark, isOnGuard}]
//   associations: [{id, userId, coordev ("devId;devId")}]
//   shares:   [{userId (owner), sharedId, sharedName, sharedTime, sharedRemark}]
//   mall:     [{imageUrl, type, devName, price, note, deviceUrl}]
//   app:      {version, versionname, downloadPath ("/files/....apk", served with its _V<versionname>.apk twin)}
//   ezviz:    {accessToken, cameras: [{deviceSerial, cameraId, cameraName, ...}]}
// Values in parentheses are the defaults.
package com.veldelia.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CloudServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private final HttpServer server;
	private final CloudState state;

	private CloudServer(int port, File seed) throws Exception {
		state = new CloudState(seed);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		state.base = "http://127.0.0.1:" + port();
		server.createContext("/Interface.asmx", this::soap);
		server.createContext("/api/method", this::ezviz);
		server.createContext("/files/", this::file);
		server.start();
	}

	public static CloudServer start(int port, File seed) throws Exception {
		return new CloudServer(port, seed);
	}

	public static void main(String[] args) throws Exception {
		CloudServer cloud = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("veldelia.soap.url=" + cloud.soapUrl());
		System.out.println("veldelia.ezviz.url=" + cloud.ezvizUrl());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String soapUrl() {
		return "http://127.0.0.1:" + port() + "/Interface.asmx";
	}

	public String ezvizUrl() {
		return "http://127.0.0.1:" + port() + "/api/method";
	}

	public CloudState state() {
		return state;
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers the op named by Body's first element; a null or empty result goes out as a response without a child. */
	private void soap(HttpExchange exchange) throws IOException {
		String body;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(exchange.getRequestBody())))
					.getDocumentElement();
			Element op = child(child(root, "Body"), null);
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Element p = child(op, null); p != null; p = next(p)) {
				boolean nil = "true".equals(p.getAttributeNS(XSI, "null")) || "true".equals(p.getAttributeNS(XSI, "nil"));
				params.put(p.getLocalName(), nil ? null : p.getTextContent());
			}
			String name = op.getLocalName();
			String result = state.soap(name, params);
			body = "<" + name + "Response xmlns=\"http://ns.example/\">"
					+ (result == null || result.isEmpty() ? "" : "<" + name + "Result>" + escape(result) + "</" + name + "Result>")
					+ "</" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private void ezviz(HttpExchange exchange) throws IOException {
		try {
			String reply = state.ezviz(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private void file(HttpExchange exchange) throws IOException {
		byte[] data = state.file(exchange.getRequestURI().getPath());
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, 200, "application/octet-stream", data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			data.write(buffer, 0, n);
		}
		return data.toByteArray();
	}

	/** The first element child of parent (of that local name when one is given); Body must be in the envelope namespace. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()) && ENV.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element next(Element element) {
		for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
