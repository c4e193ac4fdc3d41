package com.lanlarel.sfera;

final class ViewerPlaybackCallbacks implements Recordable {
    private ViewerActivity activity;

    ViewerPlaybackCallbacks(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isEnabled() {
        this.activity.closeButton.setVisibility(4);
        if (this.activity.audioButton != null) {
            this.activity.audioButton.setVisibility(4);
        }
        return true;
    }

    @Override
    public final void start() {
        this.activity.closeButton.setVisibility(0);
        this.activity.closeButton.requestLayout();
        if (this.activity.audioButton != null) {
            this.activity.audioButton.setVisibility(0);
            this.activity.audioButton.requestLayout();
        }
    }

    @Override
    public final void stop() {
        if (this.activity.audioTrack != null && this.activity.audioTrack.getPlayState() != 3) {
            this.activity.audioTrack.reloadStaticData();
            this.activity.audioTrack.setLoopPoints(0, this.activity.sampleCount, -1);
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
