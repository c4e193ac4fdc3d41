/*
 * Runs when a save ends: it always puts the camera controls back into standby, then opens the
 * saved file in the viewer when asked to and the save reported status 0.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class SaveCompleteCallback implements ResultCallback {

	private final boolean openViewer;

	private final String filePath;
	private SaveResultListener listener;

	SaveCompleteCallback(SaveResultListener listener, boolean reopen, String path) {
		this.listener = listener;
		openViewer = reopen;
		filePath = path;
	}

	@Override
	public void onResult(int status) {
		if (listener.activity.cameraView.getCameraCount() > 1) {
			listener.activity.lightButton.setVisibility(listener.activity.cameraView.hasFlash() ? View.VISIBLE : View.INVISIBLE);
			listener.activity.lightHint.setVisibility(View.VISIBLE);
		}
		listener.activity.shutterButton.setVisibility(View.VISIBLE);
		listener.activity.stopButton.setVisibility(View.INVISIBLE);
		listener.activity.lockButton.setVisibility(View.VISIBLE);
		listener.activity.statusText.setText(R.string.standby);
		// The viewer gets the path under "filePath" and is started for result with request code 1.
		if (openViewer && (status == 0)) {
			Intent svIntent = new Intent(listener.activity.getApplicationContext(), ViewerActivity.class);
			svIntent.putExtra("filePath", filePath);
			listener.activity.startActivityForResult(svIntent, 1);
		}
	}
}
