/*
 * Result callback that ignores the result code. It re-enables capture, flushes the activity's
 * writer, sets the saving flag, shows the saving status and clears the location dialog reference.
 */
package com.lanlarel.sfera;

final class SaveStartListener implements ResultCallback {
	private CameraCaptureListener owner;
	
	SaveStartListener(CameraCaptureListener a1) {
		owner = a1;
	}

	@Override
	public final void onResult(int result){
		owner.activity.cameraView.setCaptureEnabled(true);
		owner.activity.writer.flush();
		owner.activity.saving = true;
		owner.activity.statusText.setText(R.string.saving);
		owner.activity.locationDialog = null;
	}
}
