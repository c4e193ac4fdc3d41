/*
 * Turns raw sensor angles into a locked landscape or portrait request for the camera activity. It
 * toggles camera locking, click handling, the bottom bar and the rotate hint to match. It stops
 * reacting once a writer exists, which freezes the orientation from record start until the save
 * result clears the writer.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.View;

// 녹화 화면 방향 리스너(CameraActivity)
final class CameraOrientationListener extends OrientationEventListener {
	private CameraActivity activity;

	CameraOrientationListener(CameraActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onOrientationChanged(int orientation)
	{
		// 센서 기울기 범위에 따라 화면 방향 바꾸기

		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;

		if (activity.writer != null)
			return;

		// On landscape-mode devices the reading is shifted by 270 degrees so the bands below
		// apply. For example, a raw 0 becomes 270, which falls in the landscape band.
		if (activity.rotationMode == Configuration.ORIENTATION_LANDSCAPE)
			orientation = (orientation + 270) % 360;
		// Angles 240 to 299 select landscape, and 330 through 30 select portrait. Readings in the
		// gaps keep the current request, so small tilts near a boundary do not flip the screen.
		if (orientation >= 240 && orientation < 300)
		{
			// Comparing with the current request makes each switch run once per change rather than
			// on every sensor event.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				activity.orientationHint.setVisibility(View.INVISIBLE);
				activity.cameraView.setLocked(true);
				activity.cameraView.setClickable(true);
				activity.bottomBar.setVisibility(View.GONE);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else if (orientation >= 330 || orientation <= 30)
		{
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				// In portrait, an orientation-locked activity only unlocks the camera view.
				// Otherwise the view stops taking clicks and the rotate hint is shown.
				if (activity.orientationLocked)
					activity.cameraView.setLocked(false);
				else
				{
					activity.cameraView.setClickable(false);
					activity.orientationHint.setVisibility(View.VISIBLE);
				}
				activity.bottomBar.setVisibility(View.VISIBLE);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
