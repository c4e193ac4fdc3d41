package com.lanlarel.sfera;

import android.content.DialogInterface;

/**
 * A callback class which will cancel a pending request when the progress dialog
 * is dismissed by the user.
 */
final class CancelRequestListener implements DialogInterface.OnCancelListener {
	
	/** A reference to the ViewerActivity object passed from the uploader component. */
	private ViewerActivity activity;
	
	/** Our HTTP request outline. */
	private final HttpRequest request;
	
	/**
	 * Class constructor.
	 * 
	 * @param activity the ViewerActivity object passed from the uploader component
	 * @param request our HTTP request outline
	 */
	CancelRequestListener(ViewerActivity activity, HttpRequest request) {
		this.activity = activity;
		this.request = request;
	}

	/**
	 * Runs only when the dialog is cancelled, not on a plain dismiss, and the request's cancel is
	 * called with true.
	 */
	@Override
	public final void onCancel(DialogInterface di) {
		request.cancel(true);
	}
}
