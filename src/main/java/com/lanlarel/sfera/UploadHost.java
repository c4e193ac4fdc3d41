package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * The starting point for the upload process host.
 */
final class UploadHost extends ResponseCallback {

    /** A reference to the ViewerActivity object passed from the uploader component. */
    final ViewerActivity activity;

    /** The progress dialog currently visible to the user. */
    private final ProgressDialog progressDialog;

    /** The title entered by the user for the panoramic photo. */
    private final String title;

    /**
     * The id of this device, which the server keeps the user's photos and tickets under.
     */
    private final String deviceId;

    /**
     * Class constructor.
     *
     * @param activity the ViewerActivity object passed from the uploader component
     * @param progressDialog the progress dialog to show
     * @param title the title entered by the user for the panoramic photo
     * @param deviceId the id of this device
     */
    UploadHost(ViewerActivity activity, ProgressDialog progressDialog, String title, String deviceId) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.title = title;
        this.deviceId = deviceId;
    }

    @Override
    public final void onResponse(HttpRequest request, byte[] response) {
        // The dialog is dismissed first, so it closes on every outcome, including errors.
        progressDialog.dismiss();
        // -1 marks a missing or unparsable answer, so a server answer of "-1" is also treated as a
        // connection error.
        int tickets = -1;
        if (response != null) {
            try {
                tickets = Integer.parseInt(new String(response, "UTF-8"));
            } catch (Throwable e) {
            }
        }
        if (tickets != -1) {
            // Ask the user how to continue with the upload.
            SferaDialog dialog = new SferaDialog(
                activity,
                R.string.upload_share_ask_t,
                String.format(
                    activity.getResources().getString(R.string.upload_share_ask_m),
                    title,
                    tickets),
                true,
                R.string.upload_buy,
                R.string.upload_continue,
                new UploadDialogListener(this, title, deviceId));
            dialog.show();
            // With zero or fewer tickets, the negative button is disabled and the other choices
            // stay available.
            if (tickets <= 0) {
                dialog.getNegativeButton().setEnabled(false);
            }
        } else {
            // The server did not respond or couldn't check the user's tickets, abort.
            Toast.makeText(activity.getApplicationContext(),
                R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    }
}
