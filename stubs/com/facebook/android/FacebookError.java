// Stand-in for the Facebook Android SDK's FacebookError, the error the service reports for a refused
// request (no valid session, for instance).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
