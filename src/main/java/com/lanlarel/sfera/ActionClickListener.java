/*
 * Forwards any click on its view to the camera view's focus call in the camera activity.
 */
package com.lanlarel.sfera;

import android.view.View;

// CameraActivity 탭 포커싱 리스너
final class ActionClickListener implements View.OnClickListener {
	private CameraActivity activity;

	ActionClickListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.cameraView.focus();
	}
}
