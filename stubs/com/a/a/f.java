// Stand-in for the obfuscated Facebook Android SDK (com.a.a): `f` is its FacebookError, the error
// the service reports for a refused request (no valid session, for instance).
package com.a.a;

public class f extends RuntimeException {
	public f(String message) {
		super(message);
	}
}
