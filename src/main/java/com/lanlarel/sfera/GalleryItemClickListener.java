/*
 * Acts on a choice in the share list for a gallery item. Index 0 publishes the item to Facebook,
 * logging in first with a GalleryLoginCallback that holds this listener and the item. Any other
 * index starts the app at the matching entry of resolvedApps with baseIntent.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

final class GalleryItemClickListener implements android.content.DialogInterface.OnClickListener {

    private final GalleryItem item;
    final GalleryActivity activity;
    private final ArrayList resolvedApps;
    private final Intent baseIntent;

    GalleryItemClickListener(GalleryActivity activity, GalleryItem item, ArrayList resolvedApps, Intent baseIntent) {
        this.activity = activity;
        this.item = item;
        this.resolvedApps = resolvedApps;
        this.baseIntent = baseIntent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if(index == 0) {
            if(!FacebookManager.getInstance().isLoggedIn()) {
                FacebookManager.getInstance().login(this.activity, new GalleryLoginCallback(this, item));
            } else {
                GalleryActivity.publishToFacebook(this.activity, item);
            }
        } else {
            // Offset by one because entry 0 of the list is the Facebook option, so index 1 maps to
            // resolvedApps[0].
            ResolveInfo app = (ResolveInfo)resolvedApps.get(index - 1);
            // The same baseIntent object is changed on every click, so it always targets the most
            // recently chosen app.
            baseIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            activity.startActivity(baseIntent);
        }
    }
}
