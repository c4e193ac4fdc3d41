/*
 * Maps each of the five home screen buttons to its screen: camera, gallery, account, settings or
 * help.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class HomeNavClickListener implements View.OnClickListener {
  private HomeActivity activity;
  
  HomeNavClickListener(HomeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    Intent intent = null;
    int id = v.getId();
    
    if (id == R.id.home_btn_camera) {
      intent = new Intent(activity.getApplicationContext(), CameraActivity.class);
    } else if (id == R.id.home_btn_gallery) {
      intent = new Intent(activity.getApplicationContext(), GalleryActivity.class);
    } else if (id == R.id.home_btn_account) {
      intent = new Intent(activity.getApplicationContext(), AccountActivity.class);
    } else if (id == R.id.home_btn_settings) {
      intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
    } else if (id == R.id.home_btn_help) {
      intent = new Intent(activity.getApplicationContext(), HelpActivity.class);
    }
    
    if (intent != null) {
      // SINGLE_TOP only, without CLEAR_TOP or finish, so the home screen stays below the opened
      // screen. Unknown view ids start nothing.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
    }
  }
}
