/*
 * Receives recorder events for the camera activity and drives its capture state. Preview frames go
 * to the activity's writer, and the rest of onData runs only when the writer accepts a frame as
 * final. At that point saving either starts at once or, while a location is still awaited, pauses
 * behind a dialog until onLocation finishes it. Audio samples go straight to the same writer, and
 * start and stop toggle the light controls.
 */
package com.lanlarel.sfera;

import android.view.View;

// CameraActivity 카메라 녹화 리스너
final class CameraCaptureListener implements RecorderCallback {
	final CameraActivity activity;

	CameraCaptureListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onStart()
	{
		// Light controls appear only when camera state is 0 and there is more than one camera. The
		// light button itself also needs a flash.
		if (activity.cameraView.getCameraState() == 0)
		{
			int numCameras = activity.cameraView.getCameraCount();
			if (numCameras > 1)
			{
				activity.lightButton.setText(R.string.camera_light_on);
				activity.lightButton.setVisibility(activity.cameraView.hasFlash() ? View.VISIBLE : View.INVISIBLE);
				activity.lightHint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onLocation(double latitude, double longitude)
	{
		activity.writer.setLocation(latitude, longitude);

		// This is cleared before the dialog check, so a capture that completes later saves at once
		// instead of opening the dialog.
		activity.waitForLocation = false;

		// A non-null dialog means onData already completed the capture and is waiting here, so the
		// save steps it skipped are run now. Without a dialog, only the location is stored.
		if (activity.locationDialog != null)
		{
			activity.cameraView.setCaptureEnabled(true);
			activity.writer.flush();
			activity.saving = true;
			activity.recording = false;
			activity.statusText.setText(activity.getString(R.string.saving));
			activity.locationDialog.dismiss();
			activity.locationDialog = null;
		}
	}

	@Override
	public final void onData(byte[] data)
	{
		// Most frames return here. The rest of the method runs only when addPreviewFrame returns
		// true.
		if (!activity.writer.addPreviewFrame(data))
			return;

		activity.recording = false;
		if (activity.waitForLocation)
		{
			activity.cameraView.setCaptureEnabled(false);
			// Capture stays disabled while this dialog waits for either onLocation or its skip
			// button, which is handled by SaveStartListener holding this object.
			activity.locationDialog =
					new SferaDialog(activity, R.string.app_name, R.string.shot_awaits_location, false, R.string.shot_skip_location, 0, new SaveStartListener(this));
			activity.locationDialog.show();
		}
		else
		{
			activity.cameraView.setCaptureEnabled(true);
			activity.writer.flush();
			activity.saving = true;
			activity.statusText.setText(R.string.saving);
		}
		// Both branches end with a full progress bar and with the overlay and focus indicator
		// hidden.
		activity.progressBar.setProgress(100);
		activity.overlay.setVisibility(View.INVISIBLE);
		activity.focusIndicator.setVisibility(View.INVISIBLE);
		activity.focusIndicator.setAnimation(null);
	}

	@Override
	public final void onAudio(short[] samples, int numSamples)
	{
		activity.writer.writeSamples(samples, numSamples);
	}

	@Override
	public final void onStop()
	{
		if (activity.cameraView.getCameraState() == 0)
		{
			activity.lightButton.setVisibility(View.INVISIBLE);
			activity.lightHint.setVisibility(View.INVISIBLE);
		}
	}
}
