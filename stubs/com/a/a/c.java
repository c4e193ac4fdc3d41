// Stand-in for the obfuscated Facebook Android SDK (com.a.a): `c` is its DialogError, the error a
// dialog reports when it could not be shown or completed.
package com.a.a;

public class c extends Throwable {
	public c(String message) {
		super(message);
	}
}
