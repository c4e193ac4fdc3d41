/*
 * Acts on the answer to a prompt raised by a top navigation button while recording. Status 0
 * resumes capture and keeps recording; any other status stops the writer, puts the camera screen
 * back into standby and, for the home, gallery or settings button, opens that screen and finishes
 * the camera activity.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class NavigationCallback implements ResultCallback {

	private CameraNavClickListener listener;
	private final int buttonId;

	NavigationCallback(CameraNavClickListener listener, int id) {
		this.listener = listener;
		buttonId = id;
	}

	@Override
	public void onResult(int status) {
		// Status 0 resumes capture and sets recording, so the navigation is abandoned.
		if (status == 0) {
			listener.activity.cameraView.resumeCapture();
			listener.activity.recording = true;
		} else {
			listener.activity.cameraView.setCaptureEnabled(true);
			// The writer is stopped before the reference is cleared.
			listener.activity.writer.stop();
			listener.activity.writer = null;
			listener.activity.overlay.setVisibility(View.INVISIBLE);
			listener.activity.focusIndicator.setVisibility(View.INVISIBLE);
			listener.activity.focusIndicator.setAnimation(null);
			if (listener.activity.cameraView.getCameraCount() > 1) {
				// The light button is shown only when the camera has a flash, and it and its hint
				// are updated only with more than one camera.
				listener.activity.lightButton.setVisibility(listener.activity.cameraView.hasFlash() ? View.VISIBLE : View.INVISIBLE);
				listener.activity.lightHint.setVisibility(View.VISIBLE);
			}
			listener.activity.shutterButton.setVisibility(View.VISIBLE);
			listener.activity.stopButton.setVisibility(View.INVISIBLE);
			listener.activity.lockButton.setVisibility(View.VISIBLE);
			listener.activity.statusText.setText(R.string.standby);
			listener.activity.savingIndicator.setVisibility(View.INVISIBLE);

			Intent startIntent = null;
			if (buttonId == R.id.top_btn_home) {
				startIntent = new Intent(listener.activity.getApplicationContext(), HomeActivity.class);
			} else if (buttonId == R.id.top_btn_gallery) {
				startIntent = new Intent(listener.activity.getApplicationContext(), GalleryActivity.class);
			} else if (buttonId == R.id.top_btn_settings) {
				startIntent = new Intent(listener.activity.getApplicationContext(), SettingsActivity.class);
			}
			if (startIntent != null) {
				// CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of the
				// target and delivers the intent to it instead of creating another.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				listener.activity.startActivity(startIntent);
				listener.activity.finish();
			}
		}
	}
}
