package com.lanlarel.sfera;

import android.widget.Toast;

final class FacebookLoginCallback implements LoginCallback {
    private final String width;
    private final String shareId;
    private ViewerOpenListener holder;
    private final String height;
    private final String baseUrl;
    private final String shareToken;

    FacebookLoginCallback(ViewerOpenListener holder, String shareId, String shareToken, String width, String height, String baseUrl) {
        this.holder = holder;
        this.shareId = shareId;
        this.shareToken = shareToken;
        this.width = width;
        this.height = height;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void onSuccess() {
        ViewerActivity.postToFacebook(this.holder.activity, this.shareId, this.shareToken, this.width, this.height, this.baseUrl);
    }

    @Override
    public final void onFailure() {
        Toast.makeText(this.holder.activity.getApplicationContext(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
    }
}
