/*
 * Acts on a choice in the share list for a viewed file. Index 0 posts the file id, title, size and
 * link format to Facebook, logging in first with a FacebookLoginCallback that carries the same
 * values. Any other index starts the matching app from resolvedApps with baseIntent.
 */
package com.lanlarel.sfera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

final class ViewerOpenListener implements android.content.DialogInterface.OnClickListener {

    final ViewerActivity activity;
    private final String fileId;
    private final String title;
    private final String width;
    private final String height;
    private final String linkFormat;
    private final ArrayList resolvedApps;
    private final Intent baseIntent;

    ViewerOpenListener(ViewerActivity activity, String fileId, String title, String width, String height, String linkFormat, ArrayList resolvedApps, Intent baseIntent) {
        this.activity = activity;
        this.fileId = fileId;
        this.title = title;
        this.width = width;
        this.height = height;
        this.linkFormat = linkFormat;
        this.resolvedApps = resolvedApps;
        this.baseIntent = baseIntent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if(index == 0) {
            if(!FacebookManager.getInstance().isLoggedIn()) {
                FacebookManager.getInstance().login(this.activity, new FacebookLoginCallback(this, fileId, title, width, height, linkFormat));
            } else {
                ViewerActivity.postToFacebook(this.activity, this.fileId, this.title, this.width, this.height, this.linkFormat);
            }
        } else {
            // Offset by one because entry 0 is the Facebook option, so index 1 maps to
            // resolvedApps[0].
            ResolveInfo app = (ResolveInfo) resolvedApps.get(index - 1);
            // setClassName makes baseIntent target the chosen app; the same intent object is
            // changed on every click.
            baseIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            activity.startActivity(baseIntent);
        }
    }
}
