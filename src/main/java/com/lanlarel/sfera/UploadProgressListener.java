package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A callback class which will update the progress bar with the percentage of bytes that have been
 * sent upon receiving a notification.
 */
final class UploadProgressListener extends ResponseCallback {
	
	/** A reference to the parent object which called the upload operation. */
	private UploadDialogListener uploadContext;
	
	/** The progress bar to be kept updated. */
	private final ProgressBar progressBar;
	
	/** The progress dialog currently visible to the user. */
	private final SferaDialog dialog;
	
	/** The name of the file as it exists on the device. */
	private final String fileName;
	
	/**
	 * Class constructor.
	 * 
	 * @param uploadContext an UploadDialogListener used to supervise this process
	 * @param progressBar the progress bar to be kept updated
	 * @param dialog the progress dialog currently visible to the user
	 * @param fileName the name of the file as it exists on the device
	 */
	UploadProgressListener(UploadDialogListener uploadContext, ProgressBar progressBar,
			SferaDialog dialog, String fileName) {
		this.uploadContext = uploadContext;
		this.progressBar = progressBar;
		this.dialog = dialog;
		this.fileName = fileName;
	}
	
	@Override
	public final void onProgress(float progress) {
		// A progress of 0.375 gives 37, because the cast truncates.
		progressBar.setProgress((int) (progress * 100));
	}
	
	@Override
	public final void onResponse(HttpRequest request, byte[] response) {
		// The dialog closes before the response is parsed, so it closes on failure too.
		dialog.dismiss();
		boolean uploaded = false;
		if (response != null) {
			try {
				String result = new String(response, "UTF-8");
				// A response of "0" means that the upload failed.
				if (!result.equals("0")) {
					// A missing key throws and is swallowed, which ends in the connection error
					// toast.
					JSONObject values = new JSONObject(result);
					String id = values.getString("id");
					String width = values.getString("width");
					String height = values.getString("height");
					String baseUrl = values.getString("baseUrl");
					
					// Remember the server id of the uploaded file.
					GalleryActivity.rememberUploadedName(
						uploadContext.host.activity.getApplicationContext(), fileName, id);
					
					// Report the uploaded file name as the result of the activity.
					Intent returnValue = new Intent();
					returnValue.putExtra("uploaded_name", fileName);
					
					// The result is set before the share dialog opens, so the caller gets the
					// uploaded name even if sharing is skipped.
					uploadContext.host.activity.setResult(Activity.RESULT_OK, returnValue);
					
					// This is set before showShareDialog, so an exception there still leaves the
					// success toast.
					uploaded = true;
					ViewerActivity.showShareDialog(uploadContext.host.activity,
					        id, fileName, width, height, baseUrl);
				}
			} catch (Throwable t) {
			}
		}
		Toast.makeText(uploadContext.host.activity.getApplicationContext(), uploaded ?
				R.string.upload_succeeded : R.string.connection_error,
				Toast.LENGTH_SHORT).show();
	}
}
