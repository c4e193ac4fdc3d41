/*
 * Click handler for the gallery's top navigation buttons. The home, camera and account button ids
 * each map to an activity. That activity is started with clear-top and single-top flags, and then
 * the gallery activity finishes.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class TopNavClickListener implements View.OnClickListener {
	private GalleryActivity activity;
	
	TopNavClickListener(GalleryActivity a1) {
		activity = a1;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = null;
		int viewId = view.getId();
		// Any other view id leaves intent null, so the click does nothing.
		if(viewId == R.id.top_btn_home)
			intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
		else if(viewId == R.id.top_btn_camera)
			intent = new Intent(activity.getApplicationContext(), CameraActivity.class);
		else if(viewId == R.id.top_btn_account)
			intent = new Intent(activity.getApplicationContext(), AccountActivity.class);
		if(intent != null){
			// Together these flags bring back an existing instance of the target and close the
			// activities above it, instead of stacking a new copy.
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			// Finishing the gallery means it does not stay behind the target.
			activity.finish();
		}
	}
}
