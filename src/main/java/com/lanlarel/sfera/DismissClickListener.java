/*
 * Any button click reports 0, whatever its index, then dismisses the dialog; nothing happens once
 * the dialog is marked cancelled.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {

    private SferaDialog dialog;
    private final ResultCallback callback;

    DismissClickListener(SferaDialog dialog, ResultCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if(!this.dialog.cancelled) {
            if(this.callback != null) {
                this.callback.onResult(0);
            }

            this.dialog.dismiss();
        }
    }
}
