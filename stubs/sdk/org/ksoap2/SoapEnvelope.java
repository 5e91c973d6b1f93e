// Stand-in for ksoap2-android's SoapEnvelope (ksoap2 is not on Maven Central): the body sent and the body read.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
}
