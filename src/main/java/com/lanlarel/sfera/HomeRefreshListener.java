package com.lanlarel.sfera;

final class HomeRefreshListener implements ContentCallback {
  private HomeActivity activity;
  
  HomeRefreshListener(HomeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onRefresh() {
    HomeActivity.restartSplash(activity);
    
    if (!activity.cameraLaunched) {
      HomeActivity.showHome(activity);
    }
  }
}
