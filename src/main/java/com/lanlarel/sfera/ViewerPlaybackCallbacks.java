package com.lanlarel.sfera;

final class ViewerPlaybackCallbacks implements Recordable {
    private ViewerActivity activity;

    ViewerPlaybackCallbacks(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isEnabled() {
        this.activity.controlsView.setVisibility(4);
        if (this.activity.soundButton != null) {
            this.activity.soundButton.setVisibility(4);
        }
        return true;
    }

    @Override
    public final void start() {
        this.activity.controlsView.setVisibility(0);
        this.activity.controlsView.requestLayout();
        if (this.activity.soundButton != null) {
            this.activity.soundButton.setVisibility(0);
            this.activity.soundButton.requestLayout();
        }
    }

    @Override
    public final void stop() {
        if (this.activity.audioTrack != null && this.activity.audioTrack.getPlayState() != 3) {
            this.activity.audioTrack.reloadStaticData();
            this.activity.audioTrack.setLoopPoints(0, this.activity.soundLength, -1);
            this.activity.audioTrack.setStereoVolume(1.0f, 1.0f);
            this.activity.audioTrack.play();
        }
    }

    @Override
    public final void release() {
        if (this.activity.audioTrack != null) {
            this.activity.audioTrack.setStereoVolume(0.0f, 0.0f);
            this.activity.audioTrack.stop();
        }
    }
}
