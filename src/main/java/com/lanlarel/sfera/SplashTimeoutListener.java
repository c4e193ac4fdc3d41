/*
 * Runs when the splash delay ends. It clears the timer and opens the camera unless that already
 * happened.
 */
package com.lanlarel.sfera;

final class SplashTimeoutListener implements ContentCallback {
  private HomeActivity activity;
  
  SplashTimeoutListener(HomeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onDone() {
    HomeActivity.clearSplashTimer(activity);
    
    if (!activity.cameraLaunched) {
      HomeActivity.launchCamera(activity);
    }
  }
}
