package com.lanlarel.sfera;

final class ViewerModeListener implements ResultCallback {

    private ShotCancelClickListener host;

    ViewerModeListener(ShotCancelClickListener host) {
        super();
        this.host = host;
    }

    @Override
    public final void onResult(int result) {
        if(this.host.activity.shotSequence != null) {
            if(result == 0) {
                this.host.activity.cameraPreview.resumeCapture();
                this.host.activity.capturing = true;
            } else {
                this.host.activity.cameraPreview.resetCapture(true);
                this.host.activity.shotSequence.cancel();
                this.host.activity.shotSequence = null;
                this.host.activity.levelGuideView.setVisibility(android.view.View.INVISIBLE);
                this.host.activity.levelMarkerView.setVisibility(android.view.View.INVISIBLE);
                this.host.activity.levelMarkerView.setAnimation(null);
                if(this.host.activity.cameraPreview.getCameraCount() > 1) {
                    this.host.activity.flashButton.setVisibility((this.host.activity.cameraPreview.hasFlash() ? android.view.View.VISIBLE : android.view.View.INVISIBLE));
                    this.host.activity.switchCameraButton.setVisibility(android.view.View.VISIBLE);
                }

                this.host.activity.shutterButton.setVisibility(android.view.View.VISIBLE);
                this.host.activity.stopButton.setVisibility(android.view.View.INVISIBLE);
                this.host.activity.optionsButton.setVisibility(android.view.View.VISIBLE);
                this.host.activity.statusTextView.setText(R.string.standby);
                this.host.activity.progressLayout.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }
}
