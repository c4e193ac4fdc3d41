/*
 * Puts the camera controls back into the standby state, ignoring the status it receives.
 */
package com.lanlarel.sfera;

import android.view.View;

final class StandbyCallback implements ResultCallback {

	private SaveResultListener listener;

	StandbyCallback(SaveResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(int status) {
		// With a single camera the light button and its hint are left as they are; with more, the
		// button shows only when there is a flash.
		if (listener.activity.cameraView.getCameraCount() > 1) {
			listener.activity.lightButton.setVisibility(listener.activity.cameraView.hasFlash() ? View.VISIBLE : View.INVISIBLE);
			listener.activity.lightHint.setVisibility(View.VISIBLE);
		}
		listener.activity.shutterButton.setVisibility(View.VISIBLE);
		listener.activity.stopButton.setVisibility(View.INVISIBLE);
		listener.activity.lockButton.setVisibility(View.VISIBLE);
		listener.activity.statusText.setText(R.string.standby);
		listener.activity.savingIndicator.setVisibility(View.INVISIBLE);
	}
}
