/*
 * Handles the camera screen's top-bar buttons. Clicks are ignored while saving. During recording,
 * the capture is cancelled and a dialog offers return or quit, passing the clicked id to
 * NavigationCallback. Otherwise it opens home, gallery or settings with CLEAR_TOP and SINGLE_TOP
 * and finishes the camera screen.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

final class CameraNavClickListener implements View.OnClickListener {
	final CameraActivity activity;

	CameraNavClickListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	// 녹화 화면 탑버튼 클릭 리스너(CameraActivity)
	@Override
	public final void onClick(View v)
	{

		if (activity.saving)
			return;

		int id = v.getId();
		if (activity.recording)
		{
			activity.cameraView.cancelCapture();
			activity.recording = false;
			// The clicked id is kept in the callback so the quit choice can still act on the
			// button that was pressed.
			new SferaDialog(activity, R.string.app_name, R.string.shot_cancel_message,
					false, R.string.shot_return, R.string.shot_quit,	new NavigationCallback(this, id)).show();
		}
		else
		{
			Intent intent = null;
			if (id == R.id.top_btn_home)
			{
				intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
			}
			else if (id == R.id.top_btn_gallery)
			{
				intent = new Intent(activity.getApplicationContext(), GalleryActivity.class);
			}
			else if (id == R.id.top_btn_settings)
			{
				intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
			}
			if (intent != null)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);

				activity.finish();
			}
		}
	}
}
