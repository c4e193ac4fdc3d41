/*
 * Closes the viewer screen: any click on the view this listener is attached to finishes the held
 * ViewerActivity.
 */
package com.lanlarel.sfera;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private ViewerActivity activity;

    CloseClickListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
