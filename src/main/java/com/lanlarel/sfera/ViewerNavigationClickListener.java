/*
 * Handles the viewer's top bar buttons. Home and camera switch screens, while share loads upload
 * info and leaves the viewer open.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class ViewerNavigationClickListener implements View.OnClickListener {
    private ViewerActivity activity;

    ViewerNavigationClickListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.top_btn_home) {
            intent = new Intent(this.activity.getApplicationContext(), HomeActivity.class);
        } else if (id == R.id.top_btn_camera) {
            intent = new Intent(this.activity.getApplicationContext(), CameraActivity.class);
        } else if (id == R.id.top_btn_share) {
            this.activity.loadUploadInfo();
        }
        if (intent != null) {
            // Clear-top with single-top brings an existing instance of the target forward and
            // closes anything above it, instead of stacking a new copy. The viewer then finishes
            // with result code 2.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.activity.startActivity(intent);
            this.activity.setResult(2);
            this.activity.finish();
        }
    }
}
