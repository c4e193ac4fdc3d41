/*
 * When the dialog is cancelled, the pending HTTP request is cancelled through cancel(true).
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class ViewerCancelListener implements DialogInterface.OnCancelListener {
    private ViewerActivity activity;
    private final HttpRequest listener;

    ViewerCancelListener(ViewerActivity activity, HttpRequest listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.listener.cancel(true);
    }
}
