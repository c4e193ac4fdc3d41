/*
 * Starts a recording when the camera screen's shutter is clicked. It refuses while recording or
 * saving and requires mounted external storage. It picks an unused file name and builds a
 * SferaFileWriter sized for the current orientation and quality setting. It then switches the
 * screen into recording mode and sets the camera's capture for sound and location.
 */
package com.lanlarel.sfera;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;

import java.io.File;

// CameraActivity 녹화 시작 버튼 리스너
final class RecordStartListener implements View.OnClickListener {
	private CameraActivity activity;

	RecordStartListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{

		// 녹화 중이거나 저장 중이면 리턴
		if (activity.saving || activity.recording)
			return;

		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			new SferaDialog(activity, R.string.app_name, R.string.no_sdcard_message, null).show();
			return;
		}

		// untitled 파일명 번호 설정
		File file = new File(DeviceUtils.storageDir + activity.getString(R.string.untitled) + ".sfera");
		// Names are tried as the untitled string plus ".sfera", then "-1", "-2" and so on. For
		// example, with the first two names taken, the path ends in "-2.sfera".
		int postfix = 0;
		while (file.exists())
			file = new File(DeviceUtils.storageDir + activity.getString(R.string.untitled) + "-" + (++postfix) + ".sfera");
		String path = file.getPath();

		// The storage directory is created after the name is chosen; mkdirs leaves an existing
		// directory as it is.
		new File(DeviceUtils.storageDir).mkdirs();

		int width, height;
		// The output is 480x360 when landscape is requested and 360x480 otherwise.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			width = 480;
			height = 360;
		}
		else
		{
			width = 360;
			height = 480;
		}

		// 프레임 품질 설정
		int quality = AppSettings.getInstance().getQuality();
		// Quality setting 1 picks 70 and 44100 for the two encoding arguments, and any other value
		// picks 50 and 22050.
		activity.writer = new SferaFileWriter(activity.cameraView.getSourceWidth(), activity.cameraView.getSourceHeight(),
			activity.cameraView.getFrameOrientation(), activity.cameraView.getRecordSampleRate(), width, height,
			quality == 1 ? 70 : 50,
			quality == 1 ? 44100 : 22050,
			path, activity.saveResultListener);
		activity.elapsed = -1.0f;
		activity.overlay.setVisibility(View.VISIBLE);
		activity.lightButton.setVisibility(View.INVISIBLE);
		activity.lightHint.setVisibility(View.INVISIBLE);
		activity.lockButton.setVisibility(View.INVISIBLE);
		activity.stopButton.setVisibility(View.VISIBLE);
		activity.shutterButton.setVisibility(View.INVISIBLE);
		activity.progressBar.setProgress(0);
		activity.savingIndicator.setVisibility(View.VISIBLE);
		activity.statusText.setText(R.string.rotate);

		// The GPS setting decides whether CameraCaptureListener.onData waits for a location before
		// saving.
		activity.waitForLocation = AppSettings.getInstance().isGpsLocationEnabled();

		activity.locationDialog = null;

		activity.cameraView.setCaptureParams(AppSettings.getInstance().isSoundRecordingEnabled(), activity.waitForLocation);

		activity.recording = true;
		// Starting while unlocked sets deferLock. Starting while locked turns lock mode off and
		// resets the lock button label.
		if (!activity.lockMode)
		{
			activity.deferLock = true;
		}
		else
		{
			activity.lockMode = false;
			activity.lockButton.setText(R.string.camera_lock_on);
		}
	}
}
