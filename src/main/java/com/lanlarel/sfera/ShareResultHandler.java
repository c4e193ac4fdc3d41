/*
 * Shows a short toast with the Facebook success or error message for the outcome, using the
 * application context.
 */
package com.lanlarel.sfera;

import android.widget.Toast;

final class ShareResultHandler implements LoginCallback {

    private GalleryActivity activity;

    ShareResultHandler(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
        Toast.makeText(this.activity.getApplicationContext(), R.string.facebook_message_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess() {
        Toast.makeText(this.activity.getApplicationContext(), R.string.facebook_message_ok, Toast.LENGTH_SHORT).show();
    }
}
