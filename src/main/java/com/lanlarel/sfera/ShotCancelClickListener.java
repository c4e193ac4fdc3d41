/*
 * Click handler that acts only while recording and not yet saving. It cancels the capture, clears
 * the recording flag and shows a dialog offering to return or quit.
 */
package com.lanlarel.sfera;

import android.view.View;

final class ShotCancelClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	ShotCancelClickListener(CameraActivity a1) {
		activity = a1;
	}

	@Override
	public final void onClick(View view){
		if(activity.recording && !activity.saving){
			activity.cameraView.cancelCapture();
			// Once recording is false, later clicks fail the check above and do not open another
			// dialog.
			activity.recording = false;
			new SferaDialog(activity, R.string.app_name, R.string.shot_cancel_message,
					false, R.string.shot_return, R.string.shot_quit,
					new ShotCancelCallback(this)).show();
		}
	}
}
