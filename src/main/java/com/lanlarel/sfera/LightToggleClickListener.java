/*
 * Click handler that toggles the camera light and then labels the button from the light state that
 * the camera view reports.
 */
package com.lanlarel.sfera;

import android.view.View;

final class LightToggleClickListener implements View.OnClickListener {
	private CameraActivity activity;
	
	LightToggleClickListener(CameraActivity a1) {
		activity = a1;
	}

	@Override
	public final void onClick(View view){
		activity.cameraView.toggleLight();
		// The state is read back after toggling instead of being flipped locally.
		activity.lightButton.setText(activity.cameraView.isLightOn() ?
				R.string.camera_light_off : R.string.camera_light_on);
	}
}
