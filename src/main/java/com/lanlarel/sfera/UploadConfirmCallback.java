/*
 * Handles the reply to an upload pre-check. The body is parsed as an integer count and formatted
 * with the local item's name into a confirmation dialog. The dialog's title and message depend on
 * share mode, and its choices go to GalleryUploadDialogListener. A null or non-integer reply shows
 * a connection-error toast.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.Toast;

final class UploadConfirmCallback extends ResponseCallback {
	final GalleryActivity activity;
	private final ProgressDialog progressDialog;
	private final boolean shareMode;
	private final LocalGalleryItem localItem;
	private final String deviceId;
	
	UploadConfirmCallback(GalleryActivity activity, ProgressDialog progressDialog, boolean shareMode,
			LocalGalleryItem localItem, String deviceId) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.shareMode = shareMode;
		this.localItem = localItem;
		this.deviceId = deviceId;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] responseData) {
		progressDialog.dismiss();
		// -1 stands for failure, so a server reply of "-1" also ends in the error toast.
		int result = -1;
		if(responseData != null){
			try {
				result = Integer.parseInt(new String(responseData, "UTF-8"));
			} catch(Throwable e) {}
		}
		if(result != -1){
			// Share mode only swaps the title and message strings; both variants get the same
			// format arguments and buttons.
			int titleResId, messageResId;
			if(shareMode){
				titleResId = R.string.upload_share_ask_t;
				messageResId = R.string.upload_share_ask_m;
			}
			else {
				titleResId = R.string.upload_ask_t;
				messageResId = R.string.upload_ask_m;
			}
			String message = String.format(
					activity.getResources().getString(messageResId),
					localItem.getName(), result);
			SferaDialog dialog = new SferaDialog(activity, titleResId, message, true,
					R.string.upload_buy, R.string.upload_continue,
					new GalleryUploadDialogListener(this, localItem, shareMode, deviceId));
			dialog.show();
			// For a count of 0 or less, the negative button is disabled once the dialog is shown.
			if(result <= 0) dialog.getNegativeButton().setEnabled(false);
		}
		else Toast.makeText(activity.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
	}
}
