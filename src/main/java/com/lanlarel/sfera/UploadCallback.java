/*
 * Handles the reply to an upload and shows its progress on the dialog's bar. A reply other than
 * "0" is parsed as JSON, and its id is stored as the uploaded name for the local item. The item is
 * then marked uploaded, the pending share id is set in share mode, and the pager moves to page 1.
 * A toast reports success or a connection error; the dialog is dismissed first.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONObject;

final class UploadCallback extends ResponseCallback {
	private GalleryUploadDialogListener callback;
	private final ProgressBar progressBar;
	private final SferaDialog dialog;
	private final LocalGalleryItem localItem;
	private final boolean shareMode;
	
	UploadCallback(GalleryUploadDialogListener callback, ProgressBar pb, SferaDialog dialog,
			LocalGalleryItem localItem, boolean shareMode) {
		this.callback = callback;
		this.progressBar = pb;
		this.dialog = dialog;
		this.localItem = localItem;
		this.shareMode = shareMode;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] responseData) {
		dialog.dismiss();
		boolean result = false;
		if(responseData != null){
			try {
				String response = new String(responseData, "UTF-8");
				// "0" means failure; any other text must be JSON with an id, otherwise the
				// exception leaves result false.
				if(!response.equals("0")){
					String uploadedName = (new JSONObject(response)).getString("id");
					// The mapping from local name to uploaded id is stored before the UI changes,
					// so the uploaded mark comes after it.
					GalleryActivity.rememberUploadedName(
							callback.owner.activity.getApplicationContext(),
							localItem.getName(), uploadedName);
					localItem.setUploaded(true);
					View localView = localItem.getView();
					if(localView != null)
						localView.findViewById(R.id.uploaded_icon_image_view).setVisibility(
								View.VISIBLE);
					// The id is cleared outside share mode, so a pending id from an earlier upload
					// is not carried over.
					callback.owner.activity.pendingShareId =
							shareMode ? uploadedName : null;
					callback.owner.activity.viewPager.setCurrentItem(1, true);
					result = true;
				}
			} catch(Throwable e) {}
		}
		Toast.makeText(callback.owner.activity.getApplicationContext(),
				result ? R.string.upload_succeeded : R.string.connection_error,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public final void onProgress(float value){
		// Scaled by 100 and cut to an int, so 0.375 gives 37.
		progressBar.setProgress((int)(value * 100));
	}
}
