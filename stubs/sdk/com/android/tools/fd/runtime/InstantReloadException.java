// Stand-in for the Android Studio Instant Run runtime exception (not on Maven Central).
package com.android.tools.fd.runtime;

public class InstantReloadException extends Exception {
	public InstantReloadException(String message) {
		super(message);
	}
}
