/*
 * Dialog cancel handler that calls cancel(true) on the HttpRequest given at construction; the
 * activity is only stored.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class UploadCheckCancelListener implements DialogInterface.OnCancelListener {
	private GalleryActivity activity;
	private final HttpRequest request;
	
	UploadCheckCancelListener(GalleryActivity activity, HttpRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		request.cancel(true);
	}
}
