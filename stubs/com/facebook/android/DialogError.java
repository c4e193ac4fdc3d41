// Stand-in for the Facebook Android SDK's DialogError, the error a dialog reports when it could not
// be shown or completed.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
