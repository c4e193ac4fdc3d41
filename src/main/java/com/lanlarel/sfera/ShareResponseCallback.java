package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShareResponseCallback extends ResponseCallback {
    private ViewerActivity activity;
    private final ProgressDialog dialog;
    private final String shareId;
    private final String shareToken;

    ShareResponseCallback(ViewerActivity activity, ProgressDialog dialog, String shareId, String shareToken) {
        this.activity = activity;
        this.dialog = dialog;
        this.shareId = shareId;
        this.shareToken = shareToken;
    }

    @Override
    public final void onResponse(HttpRequest httpRequest, byte[] response) {
        boolean found = false;
        this.dialog.dismiss();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() == 1) {
                    JSONObject photoObject = jsonArray.getJSONObject(0);
                    if (photoObject.getInt("displayFlag") != -1) {
                        ViewerActivity.showShareDialog(this.activity, this.shareId, this.shareToken, photoObject.getString("width"), photoObject.getString("height"), jsonObject.getString("baseUrl"));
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
