/*
 * Starts the camera or gallery screen from two top bar buttons on the home screen, reusing an
 * existing instance when one is on top.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class TopBarClickListener implements View.OnClickListener {
  private HomeActivity activity;
  
  TopBarClickListener(HomeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Intent intent = null;
    int id = view.getId();
    
    if (id == R.id.top_btn_camera) {
      intent = new Intent(activity.getApplicationContext(), CameraActivity.class);
    } else if (id == R.id.top_btn_account) {
      intent = new Intent(activity.getApplicationContext(), GalleryActivity.class);
    }
    
    if (intent != null) {
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
    }
  }
}
