/*
 * Handles the user's choice from an extend-file prompt. Action 0 opens the account screen with a
 * "resume_extend" action and the item's id, which PurchaseSuccessListener reads after a purchase
 * to return to the gallery. Action 1 posts the device and file ids to the extend service under a
 * progress dialog that ExtendResponseHandler receives. Other values do nothing.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.content.Intent;

final class ExtendChoiceCallback implements ResultCallback {
    final ExtendCallback owner;

    private final GalleryItem item;
    private final String deviceId;

    ExtendChoiceCallback(ExtendCallback owner, GalleryItem item, String deviceId) {
        this.owner = owner;
        this.item = item;
        this.deviceId = deviceId;
    }

    @Override
    public final void onResult(int action) {
        if (action == 0) {
            // "Buy tickets" option.
            Intent intent = new Intent(owner.activity.getApplicationContext(), AccountActivity.class);
            // Reuses an AccountActivity already in the task and clears the activities above it,
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", "resume_extend");
            intent.putExtra("id", item.getId());
            owner.activity.startActivity(intent);
        } else if (action == 1) {
            // "Extend file" option.
            ProgressDialog progressDialog = new ProgressDialog(owner.activity);
            progressDialog.setMessage(owner.activity.getResources().getString(R.string.extend_text));
            // The back key cannot close this dialog, since nothing here cancels the request.
            progressDialog.setCancelable(false);
            HttpRequest progressCall = new HttpRequest("https://uploads.example/service/extend.php",
                0, 1, new ExtendResponseHandler(this, progressDialog, item));
            progressCall.addField("did", deviceId);
            progressCall.addField("fid", item.getId());
            // The dialog is shown before the request starts, so the response handler cannot run
            // before it is visible.
            progressDialog.show();
            progressCall.start();
        }
    }
}
