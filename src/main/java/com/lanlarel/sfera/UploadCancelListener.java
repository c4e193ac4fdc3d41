package com.lanlarel.sfera;

import android.view.View;

/**
 * A callback class which will cancel an upload operation in progress.
 */
final class UploadCancelListener implements View.OnClickListener {
	
	/** A reference to the parent object which called the upload operation. */
	private UploadDialogListener context;
	
	/** Our HTTP request outline. */
	private final HttpRequest request;
	
	/** The progress dialog containing the cancel button. */
	private final SferaDialog dialog;
	
	/**
	 * Class constructor.
	 * 
	 * @param context a UploadDialogListener object which this callback relies on to cancel the
	 * upload
	 * @param request our HTTP request outline
	 * @param dialog the progress dialog containing the cancel button
	 */
	UploadCancelListener(UploadDialogListener context, HttpRequest request,
			SferaDialog dialog) {
		this.context = context;
		this.request = request;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		// The request is cancelled with false, and the dialog closes only when cancel returns
		// true; otherwise it stays open.
		if (request.cancel(false)) {
			dialog.dismiss();
		}
	}
}
