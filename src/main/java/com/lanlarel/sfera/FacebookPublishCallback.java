package com.lanlarel.sfera;

import android.os.Bundle;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A listener which reports the result of a publish dialog to the given callback.
 */
final class FacebookPublishCallback implements Facebook.DialogListener {

    /** A reference to the original instance of the FacebookManager. */
    private FacebookManager session;

    /** A callback which will show a notification depending on the result of the operation. */
    private LoginCallback callback;

    /**
     * Class constructor.
     *
     * @param manager a reference to the original instance of the FacebookManager
     * @param callback a callback which will show a notification depending on the result of the operation
     */
    FacebookPublishCallback(FacebookManager manager, LoginCallback callback) {
        this.session = manager;
        this.callback = callback;
    }

    /**
     * Notifies the callback of a failure unless the operation ended without error.
     *
     * @param success whether the operation ended without error
     */
    private void notifyFinished(boolean success) {
        // Only failures are reported here; success is reported only from onComplete.
        if (!success) {
            callback.onFailure();
        }
    }

    @Override
    public final void onCancel() {
        // Passing true means a cancelled dialog produces no notification.
        notifyFinished(true);
    }

    @Override
    public final void onComplete(Bundle values) {
        // Avoid showing a notification when the dialog was shown and then closed.
        if (values.getString("post_id") != null) callback.onSuccess();
    }

    @Override
    public final void onError(DialogError error) {
        // A dialog error and an SDK error lead to the same failure notice.
        notifyFinished(false);
    }

    @Override
    public final void onFacebookError(FacebookError error) {
        notifyFinished(false);
    }
}
