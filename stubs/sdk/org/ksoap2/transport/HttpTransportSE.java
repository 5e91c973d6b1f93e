// Stand-in for ksoap2-android's HttpTransportSE: writes the SOAP 1.1 envelope (dotNet form),
// POSTs it to the URL and parses the reply's body (or Fault) into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private final String url;
	/**
	 * This flag is ignored here; in ksoap2 it makes call keep requestDump and responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = write(envelope).getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		if (status != 200 && status != 500) {
			connection.disconnect();
			throw new IOException("HTTP " + status);
		}
		InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			reply.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		envelope.bodyIn = parse(reply.toByteArray());
	}

	private static String write(SoapEnvelope envelope) {
		SoapObject body = (SoapObject) envelope.bodyOut;
		// The dotNet flag is never read, so the body always gets a default xmlns on its root
		// element, which ksoap2 writes only when dotNet is true.
		boolean typed = !(envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).implicitTypes);
		StringBuilder xml = new StringBuilder();
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"").append(SoapEnvelope.ENV).append("\">")
				.append("<v:Header /><v:Body>");
		xml.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace()))
				.append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			xml.append('<').append(name);
			if (value == null) {
				xml.append(" i:null=\"true\" />");
				continue;
			}
			if (typed) {
				// Only Long and Integer get their own type, and anything else, Boolean included,
				// goes out as d:string, whereas ksoap2 writes a Boolean as d:boolean.
				String type = value instanceof Long ? "long" : value instanceof Integer ? "int" : "string";
				xml.append(" i:type=\"d:").append(type).append('"');
			}
			xml.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		xml.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Object parse(byte[] reply) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply));
		} catch (Exception e) {
			throw new IOException(e);
		}
		Element body = firstChild(document.getDocumentElement(), "Body");
		Element result = body == null ? null : firstChild(body, null);
		if (result == null) {
			throw new IOException("no SOAP body");
		}
		if (SoapEnvelope.ENV.equals(result.getNamespaceURI()) && "Fault".equals(result.getLocalName())) {
			Element code = firstChild(result, "faultcode");
			Element text = firstChild(result, "faultstring");
			return new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
		}
		SoapObject object = new SoapObject(result.getNamespaceURI(), result.getLocalName());
		for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element property = (Element) child;
				boolean nil = "true".equals(property.getAttributeNS(XSI, "nil"));
				// Leaf text becomes a plain String, whereas ksoap2 gives a SoapPrimitive whose
				// toString returns that text.
				object.addProperty(property.getLocalName(), nil ? null : property.getTextContent());
			}
		}
		return object;
	}

	/** The first element child, of the given local name when one is given. */
	private static Element firstChild(Element parent, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}
}
