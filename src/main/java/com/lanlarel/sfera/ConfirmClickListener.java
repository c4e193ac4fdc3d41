/*
 * Maps a button click to a callback result: the positive button gives 0 and any other button gives
 * 1. It then dismisses the dialog, and does nothing at all once the dialog is marked cancelled.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;

final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    private SferaDialog dialog;
    private final ResultCallback callback;

    ConfirmClickListener(SferaDialog dialog, ResultCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }


    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if(!this.dialog.cancelled) {
            if(this.callback != null) {
                // Negative and neutral buttons both report 1.
                if(index == DialogInterface.BUTTON_POSITIVE) {
                    this.callback.onResult(0);
                } else {
                    this.callback.onResult(1);
                }
            }

            this.dialog.dismiss();
        }
    }
}
