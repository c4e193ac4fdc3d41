/*
 * Click handler that calls cancel(false) on the upload request and closes the upload dialog only
 * if that call returns true.
 */
package com.lanlarel.sfera;

import android.view.View;

final class GalleryUploadCancelListener implements View.OnClickListener {
	private GalleryUploadDialogListener callback;
	private final HttpRequest request;
	private final SferaDialog dialog;
	
	GalleryUploadCancelListener(GalleryUploadDialogListener callback, HttpRequest request, SferaDialog dialog){
		this.callback = callback;
		this.request = request;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// If cancel returns false, the dialog stays open.
		if(request.cancel(false)) dialog.dismiss();
	}
}
