package com.lanlarel.sfera;

import android.widget.Toast;

/**
 * A callback class which will show a toast message depending on the result of the publish
 * operation.
 */
final class ShareResultNotifier implements LoginCallback {
	
	/**
	 * The activity whose application context shows the toasts.
	 */
	private ViewerActivity activity;
	
	/**
	 * Class constructor.
	 * 
	 * @param activity the ViewerActivity object passed from the uploader component
	 */
	ShareResultNotifier(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess() {
		// The application context lets the toast appear even if the activity is closing.
		Toast.makeText(activity.getApplicationContext(), 
				R.string.facebook_message_ok,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public final void onFailure() {
		Toast.makeText(activity.getApplicationContext(),
				R.string.facebook_message_error,
				Toast.LENGTH_SHORT).show();
	}
}
