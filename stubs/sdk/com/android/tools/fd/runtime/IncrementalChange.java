// Stand-in for the Android Studio Instant Run runtime interface (not on Maven Central).
// The project's $change fields stay null, so nothing ever dispatches through it.
package com.android.tools.fd.runtime;

public interface IncrementalChange {
	Object _access$dispatch(String signature, Object... args);
}
