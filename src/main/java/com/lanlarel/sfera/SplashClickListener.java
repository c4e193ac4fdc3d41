/*
 * Lets a tap on the splash skip the wait: it stops the splash timer and opens the camera once.
 */
package com.lanlarel.sfera;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {
  private HomeActivity activity;
  
  SplashClickListener(HomeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // The timer may already be gone, for example after a timeout, so it is checked before
    // cancelling.
    if (activity.splashTimer != null) {
      activity.splashTimer.cancelTimers();
    }
    HomeActivity.clearSplashTimer(activity);
    
    // cameraLaunched prevents a second camera launch when the tap and the timeout both arrive.
    if (!activity.cameraLaunched) {
      HomeActivity.launchCamera(activity);
    }
  }
}
