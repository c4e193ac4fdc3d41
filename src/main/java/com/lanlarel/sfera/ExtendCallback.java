/*
 * Handles the server reply to an extend request. The body is parsed as an integer count, and a
 * valid count is formatted with the item title into a confirmation dialog whose choices go to
 * ExtendChoiceCallback. A null body or a reply that is not an integer shows a connection-error
 * toast.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.Toast;

final class ExtendCallback extends ResponseCallback {
	final GalleryActivity activity;
	private final ProgressDialog progressDialog;
	private final GalleryItem item;
	private final String deviceId;
	
	ExtendCallback(GalleryActivity activity, ProgressDialog progressDialog, GalleryItem item,
			String deviceId) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.item = item;
		this.deviceId = deviceId;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] responseData) {
		progressDialog.dismiss();
		// -1 marks failure, so a reply of literally "-1" is handled the same as a parse error.
		int result = -1;
		if(responseData != null){
			try {
				result = Integer.parseInt(new String(responseData, "UTF-8"));
			} catch(Throwable e) {}
		}
		if(result != -1){
			String message = String.format(
					activity.getResources().getString(R.string.extend_ask_m),
					item.getTitle(), result);
			SferaDialog dialog = new SferaDialog(activity, R.string.extend_ask_t, message, true,
					R.string.upload_buy, R.string.upload_continue,
					new ExtendChoiceCallback(this, item, deviceId));
			dialog.show();
			// For a count of 0 or less, the negative button is disabled after the dialog is shown,
			// so only the other choice stays available.
			if(result <= 0) dialog.getNegativeButton().setEnabled(false);
		}
		else Toast.makeText(activity.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
	}
}
