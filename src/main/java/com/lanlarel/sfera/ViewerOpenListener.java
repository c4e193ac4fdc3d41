package com.lanlarel.sfera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

final class ViewerOpenListener implements android.content.DialogInterface.OnClickListener {

    final ViewerActivity activity;
    private final String url;
    private final String title;
    private final String mimeType;
    private final String description;
    private final String fileName;
    private final ArrayList resolvedApps;
    private final Intent baseIntent;

    ViewerOpenListener(ViewerActivity activity, String url, String title, String mimeType, String description, String fileName, ArrayList resolvedApps, Intent baseIntent) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.mimeType = mimeType;
        this.description = description;
        this.fileName = fileName;
        this.resolvedApps = resolvedApps;
        this.baseIntent = baseIntent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if(index == 0) {
            if(!FacebookManager.getInstance().isLoggedIn()) {
                FacebookManager.getInstance().login(this.activity, new FacebookLoginCallback(this, url, title, mimeType, description, fileName));
            } else {
                ViewerActivity.postToFacebook(this.activity, this.url, this.title, this.mimeType, this.description, this.fileName);
            }
        } else {
            ResolveInfo app = (ResolveInfo) resolvedApps.get(index - 1);
            baseIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            activity.startActivity(baseIntent);
        }
    }
}
