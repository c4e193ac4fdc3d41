/*
 * Dialog cancel handler that calls cancel(true) on the HttpRequest given at construction; the
 * activity is only stored.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class PendingCancelListener implements DialogInterface.OnCancelListener {
	private GalleryActivity activity;
	private final HttpRequest request;
	
	PendingCancelListener(GalleryActivity a1, HttpRequest r) {
		activity = a1;
		request = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		request.cancel(true);
	}
}
