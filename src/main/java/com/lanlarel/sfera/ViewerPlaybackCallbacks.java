/*
 * Implements the viewer's control callbacks by showing or hiding its close and sound buttons and
 * by starting or stopping its looping sound. The sound button and track are null-checked and
 * skipped when absent, while the close button is used unchecked.
 */
package com.lanlarel.sfera;

import android.media.AudioTrack;
import android.view.View;

final class ViewerPlaybackCallbacks implements ViewerControls {
    private ViewerActivity activity;

    ViewerPlaybackCallbacks(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean hideControls() {
        this.activity.closeButton.setVisibility(View.INVISIBLE);
        if (this.activity.audioButton != null) {
            this.activity.audioButton.setVisibility(View.INVISIBLE);
        }
        // Always returns true after hiding.
        return true;
    }

    @Override
    public final void showControls() {
        this.activity.closeButton.setVisibility(View.VISIBLE);
        // Requesting layout after the buttons become visible makes them be laid out again.
        this.activity.closeButton.requestLayout();
        if (this.activity.audioButton != null) {
            this.activity.audioButton.setVisibility(View.VISIBLE);
            this.activity.audioButton.requestLayout();
        }
    }

    @Override
    public final void playSound() {
        // Restarts only when not already playing, using the same rewind and endless loop as the
        // sound toggle; unlike the toggle, it leaves the button image unchanged.
        if (this.activity.audioTrack != null && this.activity.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            this.activity.audioTrack.reloadStaticData();
            this.activity.audioTrack.setLoopPoints(0, this.activity.sampleCount, -1);
            this.activity.audioTrack.setStereoVolume(1.0f, 1.0f);
            this.activity.audioTrack.play();
        }
    }

    @Override
    public final void stopSound() {
        if (this.activity.audioTrack != null) {
            this.activity.audioTrack.setStereoVolume(0.0f, 0.0f);
            this.activity.audioTrack.stop();
        }
    }
}
