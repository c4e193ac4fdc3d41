/*
 * Handles a dialog result for the host listener's camera activity. Result 0 resumes capture and
 * sets recording again. Any other result stops and drops the writer and returns the screen to
 * standby. In that case the overlay, focus indicator, stop button and saving indicator are hidden,
 * while the shutter and lock buttons are shown. Nothing happens when the writer is already null.
 */
package com.lanlarel.sfera;

final class ShotCancelCallback implements ResultCallback {

    private ShotCancelClickListener host;

    ShotCancelCallback(ShotCancelClickListener host) {
        this.host = host;
    }

    @Override
    public final void onResult(int result) {
        // With no writer there is nothing to resume or stop.
        if(this.host.activity.writer != null) {
            if(result == 0) {
                this.host.activity.cameraView.resumeCapture();
                this.host.activity.recording = true;
            } else {
                this.host.activity.cameraView.setCaptureEnabled(true);
                this.host.activity.writer.stop();
                this.host.activity.writer = null;
                this.host.activity.overlay.setVisibility(android.view.View.INVISIBLE);
                this.host.activity.focusIndicator.setVisibility(android.view.View.INVISIBLE);
                // Clearing the animation drops the fill-after translation the orientation listener
                // applies to the indicator.
                this.host.activity.focusIndicator.setAnimation(null);
                // Light button and hint come back only on devices reporting more than one camera;
                // the button itself is visible only when the camera has a flash.
                if(this.host.activity.cameraView.getCameraCount() > 1) {
                    this.host.activity.lightButton.setVisibility((this.host.activity.cameraView.hasFlash() ? android.view.View.VISIBLE : android.view.View.INVISIBLE));
                    this.host.activity.lightHint.setVisibility(android.view.View.VISIBLE);
                }

                this.host.activity.shutterButton.setVisibility(android.view.View.VISIBLE);
                this.host.activity.stopButton.setVisibility(android.view.View.INVISIBLE);
                this.host.activity.lockButton.setVisibility(android.view.View.VISIBLE);
                this.host.activity.statusText.setText(R.string.standby);
                this.host.activity.savingIndicator.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }
}
