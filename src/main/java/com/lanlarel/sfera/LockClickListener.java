/*
 * Toggles the camera screen's lock mode and switches the button label each time. Unlocking hides
 * the overlay and focus indicator and, with more than one camera, restores the light controls.
 * Locking shows the overlay, hides the light controls and sets deferLock.
 */
package com.lanlarel.sfera;

import android.view.View;

// CameraActivity 카메라 잠금 버튼 리스너
final class LockClickListener implements View.OnClickListener {
	private CameraActivity activity;

	LockClickListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (activity.lockMode)
		{
			int numCameras = activity.cameraView.getCameraCount();
			if (numCameras > 1)
			{
				activity.lightButton.setVisibility(activity.cameraView.hasFlash() ? View.VISIBLE : View.INVISIBLE);
				activity.lightHint.setVisibility(View.VISIBLE);
			}
			activity.overlay.setVisibility(View.INVISIBLE);
			activity.focusIndicator.setVisibility(View.INVISIBLE);
			activity.focusIndicator.setAnimation(null);
			activity.lockMode = false;
			activity.lockButton.setText(R.string.camera_lock_on);
		}
		else
		{
			activity.overlay.setVisibility(View.VISIBLE);
			activity.lightButton.setVisibility(View.INVISIBLE);
			activity.lightHint.setVisibility(View.INVISIBLE);
			activity.deferLock = true;
			activity.lockMode = true;
			activity.lockButton.setText(R.string.camera_lock_off);
		}
	}
}
