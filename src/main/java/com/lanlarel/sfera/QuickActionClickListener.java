/*
 * Relays a popup button click by passing the button's id, which is its position in the popup's id
 * list, to the popup's listener and then dismissing the popup.
 */
package com.lanlarel.sfera;

import android.view.View;

final class QuickActionClickListener implements View.OnClickListener {
    private QuickActionPopup popup;

    QuickActionClickListener(QuickActionPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        this.popup.listener.test(v.getId());
        this.popup.dismiss();
    }
}
