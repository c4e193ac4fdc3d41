/*
 * Handles the writer's save result on the camera screen. Result 2 resets the screen to standby and
 * shows a failure dialog. Any other result drops the writer, ends the saving state and shows a
 * dialog that passes the output path on. After result 0 that dialog offers watch now or later;
 * otherwise it offers only OK.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.view.View;

// CameraActivity 저장 완료 후 리스너
final class SaveResultListener implements SaveListener {
	final CameraActivity activity;

	SaveResultListener(CameraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSaveResult(int result)
	{
		// Result 2 re-enables capture and clears the writer, the recording and saving flags and
		// the overlay before the failure dialog appears.
		if (result == 2) {
			// io 에러 발생하면 대기 상태로
			activity.cameraView.setCaptureEnabled(true);
			activity.writer = null;
			activity.recording = false;
			activity.saving = false;
			activity.overlay.setVisibility(View.INVISIBLE);
			activity.focusIndicator.setVisibility(View.INVISIBLE);
			activity.focusIndicator.setAnimation(null);
			new SferaDialog(activity, R.string.app_name, R.string.save_failed, new StandbyCallback(this)).show();
			return;
		}

		// 저장이 끝나면 결과 다이얼로그를 보여준다
		boolean saveSucceed = result == 0;

		// The path must be read while the writer is still referenced, since it is cleared on the
		// next step.
		String outputPath = activity.writer.getOutputPath();
		activity.writer = null;

		System.gc();

		// saving 해제하기
		activity.saving = false;
		activity.statusText.setText("");
		activity.savingIndicator.setVisibility(View.INVISIBLE);

		if (saveSucceed)
		{
			Bundle extras = new Bundle();
			extras.putString("path", outputPath);
			extras.putBoolean("update", false);
		}

		// A successful save gets watch-now and watch-later labels. Any other result gets OK with 0
		// as the second label.
		new SferaDialog(activity, R.string.app_name, saveSucceed ? R.string.save_completed : R.string.save_failed, true,
			saveSucceed ? R.string.watch_now : R.string.ok, saveSucceed ? R.string.watch_later : 0, new SaveCompleteCallback(this, saveSucceed, outputPath)).show();
	}
}
