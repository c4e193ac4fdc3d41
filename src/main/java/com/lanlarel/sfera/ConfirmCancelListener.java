/*
 * When the dialog is cancelled and not already marked cancelled, reports -1 to the optional
 * callback and then dismisses the dialog.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class ConfirmCancelListener implements android.content.DialogInterface.OnCancelListener {

    private SferaDialog dialog;
    private final ResultCallback callback;

    ConfirmCancelListener(SferaDialog dialog, ResultCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        if(!this.dialog.cancelled) {
            if(this.callback != null) {
                this.callback.onResult(-1);
            }

            this.dialog.dismiss();
        }
    }
}
