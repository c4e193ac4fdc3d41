// Stand-in for the Facebook Android SDK's client class (com.facebook.android.Facebook). A plain
// sign-in: log-in opens a session (an access token and its expiry) that the code can read back,
// log-out clears it, and a dialog such as "stream.publish" completes for a valid session. Every end
// is reported through a DialogListener. No network is used.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import java.util.UUID;

public class Facebook {
	/** Through which a log-in or a dialog reports its end. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	/** How long a session given at log-in stays valid: 60 days, as the service's long tokens. */
	static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private int posts;

	public Facebook(String appId) {
		if (appId == null) throw new IllegalArgumentException("app id");
		this.appId = appId;
	}

	/** Sets the session's expiry (milliseconds since the epoch, 0 = never). */
	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	/** Sets the session's access token. */
	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Returns the access token, or null without a session. */
	public String getAccessToken() {
		return accessToken;
	}

	/** Returns the session's expiry. */
	public long getAccessExpires() {
		return accessExpires;
	}

	/** Whether the session is valid: a token that has not expired. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Logs the user in: the user grants the permissions and a new session is opened. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		long expiresIn = SESSION_MILLIS / 1000;
		setAccessToken(appId + "|" + UUID.randomUUID().toString().replace("-", ""));
		setAccessExpires(System.currentTimeMillis() + expiresIn * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(expiresIn));
		listener.onComplete(values);
	}

	/** Shows a dialog: with a valid session the user confirms it and it completes. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid()) {
			listener.onFacebookError(new FacebookError("An active access token must be used for " + action));
			return;
		}
		Bundle values = new Bundle();
		if ("stream.publish".equals(action)) {
			values.putString("post_id", appId + "_" + (++posts));
		}
		listener.onComplete(values);
	}

	/** Logs out: the session is cleared. */
	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
