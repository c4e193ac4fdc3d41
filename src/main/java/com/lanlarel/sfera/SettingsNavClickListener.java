/*
 * Sends the settings screen's top buttons to home or camera and then closes the settings screen.
 * Other view ids do nothing.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class SettingsNavClickListener implements View.OnClickListener {
  private SettingsActivity activity;
  
  SettingsNavClickListener(SettingsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    Intent intent = null;    
    int id = v.getId();
    
    if (id == R.id.top_btn_home) {
      intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
    } else if (id == R.id.top_btn_camera) {
      intent = new Intent(activity.getApplicationContext(), CameraActivity.class);
    }
    
    if (intent != null) {
      // CLEAR_TOP removes screens above an existing target instance, and SINGLE_TOP reuses that
      // instance rather than creating another.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
      activity.finish();
    }
  }
}
