package com.lanlarel.sfera;

final class SaveStartListener implements ResultCallback {
	private CameraCaptureListener owner;
	
	SaveStartListener(CameraCaptureListener a1) {
		owner = a1;
	}

	@Override
	public final void onResult(int result){
		owner.activity.controller.stop(true);
		owner.activity.savingIndicator.start();
		owner.activity.saving = true;
		owner.activity.statusText.setText(R.string.saving);
		owner.activity.saveTask = null;
	}
}
