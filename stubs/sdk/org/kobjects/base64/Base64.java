// Stand-in for kobjects' Base64 (shipped inside ksoap2, not on Maven Central): standard alphabet, '=' padding.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
