package com.lanlarel.sfera;

import android.view.View;

final class StandbyCallback implements ResultCallback {

	private SaveResultListener listener;

	StandbyCallback(SaveResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(int status) {
		if (listener.activity.camera.getCameraCount() > 1) {
			listener.activity.switchButton.setVisibility(listener.activity.camera.canSwitchCamera() ? View.VISIBLE : View.INVISIBLE);
			listener.activity.cameraPanel.setVisibility(View.VISIBLE);
		}
		listener.activity.shutterButton.setVisibility(View.VISIBLE);
		listener.activity.stopButton.setVisibility(View.INVISIBLE);
		listener.activity.statusPanel.setVisibility(View.VISIBLE);
		listener.activity.statusText.setText(R.string.standby);
		listener.activity.progressView.setVisibility(View.INVISIBLE);
	}
}
