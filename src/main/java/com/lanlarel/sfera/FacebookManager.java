package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.facebook.android.Facebook;

/**
 * A class whose only instance handles the communication between the Facebook-derived components
 * inside the third-party SDK and our application.
 */
public final class FacebookManager {
	
	/** A reference to the one and only instance of this class. */
	private static FacebookManager instance;
	
	/** The permissions we need to be granted access to from the user. */
	private static final String[] permissions = new String[] {"offline_access", "publish_stream"};
	
	/** The Facebook object which will allow authentication and user interaction. */
	Facebook facebook;
	
	/**
	 * Class instance constructor.
	 * 
	 * @param context a context object to open preference files in private mode
	 */
	private FacebookManager(Context context) {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The keys "expires" and "token" are shared with logout.
		SharedPreferences values = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		// Retrieve the user's access token and expiration date, and previously established session
		// data, to enable the SDK to make authorized API calls on behalf of the user.
		long expiration = values.getLong("expires", 0);
		String accessToken = values.getString("token", null);
		// The session is restored only when both values were stored; otherwise the SDK starts
		// without a token.
		if (expiration != 0 && accessToken != null) {
			facebook.setAccessExpires(expiration);
			facebook.setAccessToken(accessToken);
		}
	}
	
	/**
	 * Returns the single instance of this class.
	 * 
	 * @return the only instance of this class
	 */
	public static FacebookManager getInstance() {
		// This is null until initialize has run.
		return instance;
	}
	
	/**
	 * Used as a static constructor for this class. Call it only once to construct the instance.
	 * 
	 * @param context a context object to open preference files in private mode
	 */
	public static void initialize(Context context) {
		// Later calls are ignored, so the session restored by the first call stays in use.
		if (instance == null) {
			instance = new FacebookManager(context);
		}
	}
	
	/**
	 * Performs the Facebook authenticator's end of the login process.
	 * 
	 * @param activity the current Facebook activity
	 * @param callback an object to observe the state of the login operation
	 */
	public final void login(Activity activity, LoginCallback callback) {
		// The listener receives the application context instead of the activity.
		facebook.authorize(activity, permissions,
				new FacebookLoginListener(this, activity.getApplicationContext(), callback));
	}
	
	/**
	 * Publish a message to the current user's timeline with the specified attributes.
	 * 
	 * @param context a context object for displaying messages
	 * @param link a link which should appear as the author of this message
	 * @param source a downloadable resource from the specified link
	 * @param callback an object to observe the state of the login operation
	 */
	public final void publish(Context context, String link, String source,
			LoginCallback callback) {
		Bundle parameters = new Bundle();
		// A null link or source is left out of the dialog parameters rather than sent as an empty
		// value.
		if (link != null) parameters.putString("action_links", link);
		if (source != null) parameters.putString("attachment", source);
		facebook.dialog(context, "stream.publish", parameters,
				new FacebookPublishCallback(this, callback));
	}
	
	/**
	 * Returns whether the user has completed the receipt of client authentication.
	 * 
	 * @return whether the user has completed the authentication process
	 */
	public final boolean isLoggedIn() {
		return facebook.isSessionValid();
	}
	
	/**
	 * Logs out through the SDK and, if the session is no longer valid afterwards, stores the
	 * current token and expiration date.
	 * 
	 * @param context a context object to open preference files in private mode
	 * @return whether the session is no longer valid and the stored values were updated
	 */
	public final boolean logout(Context context) {
		try {
			// Any exception from the SDK is swallowed, so the outcome depends only on the session
			// check below.
			facebook.logout(context);
		} catch (Exception ex) {
			// Errors are ignored; the session state is checked below.
		}
		// The SDK's token and expiry after logout overwrite the stored ones, and the constructor
		// reads them back on the next start.
		if (!facebook.isSessionValid()) {
			SharedPreferences.Editor values = context.getSharedPreferences("facebook",
					Context.MODE_PRIVATE).edit();
			values.putLong("expires", facebook.getAccessExpires());
			values.putString("token", facebook.getAccessToken());
			values.commit();
			return true;
		} else {
			// The stored values stay unchanged when the session is still valid.
			return false;
		}
	}
}
