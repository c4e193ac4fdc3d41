/*
 * Toggles looping playback of the viewer's sound and switches the button image to match.
 */
package com.lanlarel.sfera;

import android.media.AudioTrack;
import android.view.View;

final class SoundToggleClickListener implements View.OnClickListener {
    private ViewerActivity activity;

    SoundToggleClickListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any state other than playing, including paused or stopped, starts playback.
        if (this.activity.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            this.activity.audioButton.setImageResource(R.drawable.btn_sound_on);
            // Reloading the static data rewinds the buffer, and loop points 0 to sampleCount with
            // a count of -1 repeat it endlessly.
            this.activity.audioTrack.reloadStaticData();
            this.activity.audioTrack.setLoopPoints(0, this.activity.sampleCount, -1);
            this.activity.audioTrack.setStereoVolume(1.0f, 1.0f);
            this.activity.audioTrack.play();
            return;
        }
        // Stopping mutes the track first, and the next start restores full volume.
        this.activity.audioButton.setImageResource(R.drawable.btn_sound_off);
        this.activity.audioTrack.setStereoVolume(0.0f, 0.0f);
        this.activity.audioTrack.stop();
    }
}
