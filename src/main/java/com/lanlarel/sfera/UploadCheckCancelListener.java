package com.lanlarel.sfera;

import android.content.DialogInterface;

final class UploadCheckCancelListener implements DialogInterface.OnCancelListener {
	private GalleryActivity activity;
	private final HttpRequest request;
	
	UploadCheckCancelListener(GalleryActivity a1, HttpRequest r) {
		activity = a1;
		request = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		request.cancel(true);
	}
}
