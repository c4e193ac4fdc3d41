/*
 * Handles the server's reply to a request for a shared file's details. It dismisses the progress
 * dialog, then opens the share dialog, reports that the share has expired, or reports a connection
 * error. The reply must be UTF-8 JSON whose "data" array holds exactly one object.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShareResponseCallback extends ResponseCallback {
    private ViewerActivity activity;
    private final ProgressDialog dialog;
    private final String fileId;
    private final String title;

    ShareResponseCallback(ViewerActivity activity, ProgressDialog dialog, String fileId, String title) {
        this.activity = activity;
        this.dialog = dialog;
        this.fileId = fileId;
        this.title = title;
    }

    @Override
    public final void onResponse(HttpRequest httpRequest, byte[] response) {
        boolean found = false;
        this.dialog.dismiss();
        // A null body, unparsable JSON, a missing key, or a data array without exactly one entry
        // all end in the connection error toast.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() == 1) {
                    JSONObject photoObject = jsonArray.getJSONObject(0);
                    // A displayFlag of -1 marks an expired share; any other value passes width,
                    // height and the reply's baseUrl to the share dialog.
                    if (photoObject.getInt("displayFlag") != -1) {
                        ViewerActivity.showShareDialog(this.activity, this.fileId, this.title, photoObject.getString("width"), photoObject.getString("height"), jsonObject.getString("baseUrl"));
                    } else {
                        Toast.makeText(this.activity.getApplicationContext(), R.string.gallery_share_has_expired, Toast.LENGTH_SHORT).show();
                    }
                    found = true;
                }
            } catch (Throwable th) {
                found = false;
            }
        }
        if (!found) {
            Toast.makeText(this.activity.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    }
}
