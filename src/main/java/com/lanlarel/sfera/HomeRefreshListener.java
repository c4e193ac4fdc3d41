package com.lanlarel.sfera;

final class HomeRefreshListener implements ContentCallback {
  private HomeActivity activity;
  
  HomeRefreshListener(HomeActivity activity) {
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
