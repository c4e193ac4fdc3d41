/*
 * Holds the details of one shared file until a login attempt finishes. On success it posts them
 * through ViewerActivity.postToFacebook; on failure it shows a short error toast. The activity is
 * reached through the holder, so the holder must still reference a live activity when the result
 * arrives.
 */
package com.lanlarel.sfera;

import android.widget.Toast;

final class FacebookLoginCallback implements LoginCallback {
    private final String width;
    private final String fileId;
    private ViewerOpenListener holder;
    private final String height;
    private final String linkFormat;
    private final String title;

    FacebookLoginCallback(ViewerOpenListener holder, String fileId, String title, String width, String height, String linkFormat) {
        this.holder = holder;
        this.fileId = fileId;
        this.title = title;
        this.width = width;
        this.height = height;
        this.linkFormat = linkFormat;
    }

    @Override
    public final void onSuccess() {
        ViewerActivity.postToFacebook(this.holder.activity, this.fileId, this.title, this.width, this.height, this.linkFormat);
    }

    @Override
    public final void onFailure() {
        Toast.makeText(this.holder.activity.getApplicationContext(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
    }
}
