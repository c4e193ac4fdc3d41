/*
 * Turns raw orientation readings into the camera screen's tilt indicator and, while recording,
 * into shutter triggers. start and stop register and unregister it with the SensorManager at UI
 * rate. Each reading converts pitch to a tilt value, smooths it into activity.tilt and moves
 * focusIndicator relative to baseTilt. During recording it tracks the azimuth turned since the
 * start and takes a picture at each further 1/frameCount of a full turn. All working state (tilt,
 * baseTilt, turns, lastAngle, elapsed, startAzimuth) lives in the CameraActivity's fields.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.animation.TranslateAnimation;

final class OrientationSensorListener implements SensorListener {

    private CameraActivity activity;
    private SensorManager sensorManager;

    OrientationSensorListener(CameraActivity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager)this.activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void start() {
        this.sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION_RAW, SensorManager.SENSOR_DELAY_UI);
    }

    public final void stop() {
    	this.sensorManager.unregisterListener(this);
    }

    @Override
    public final void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(int sensor, float[] values) {
        if(sensor == SensorManager.SENSOR_ORIENTATION_RAW) {
            float f = (values[0]);
            float f1 = (values[1]);
            float f2 = (values[2]);
            // Pitch is scaled in units of 90 degrees. With requested orientation 1, pitch -90
            // gives 0 and pitch 0 gives -1. Otherwise the sign flips depending on whether roll
            // lies strictly between -90 and 90.
            if(this.activity.getRequestedOrientation() == 1) {
                f1 = -(f1 / 90) - 1;
            } else if(f2 > -90 && f2 < 90) {
                f1 = -1 - f1 / 90;
            } else {
                f1 = f1 / 90 + 1;
            }

            // The first reading after deferLock is set seeds tilt and baseTilt with the raw value.
            // Smoothing then starts from the current pose, and the indicator is made visible.
            if(this.activity.deferLock) {
                this.activity.tilt = f1;
                this.activity.baseTilt = this.activity.tilt;
                this.activity.deferLock = false;
                this.activity.focusIndicator.setVisibility(android.view.View.VISIBLE);
            }

            // low-pass filter on the tilt reading
            this.activity.tilt = (f1 * 0.1f + this.activity.tilt * 0.9f);
            // With the 0.1 / 0.9 weights, tilt 0 and a steady reading of 1 give 0.1, then 0.19,
            // then 0.271.
            if(this.activity.focusIndicator.getVisibility() == android.view.View.VISIBLE) {
                f1 = this.activity.tilt - this.activity.baseTilt;
                // A tilt equal to baseTilt centres the indicator in cameraView. A difference of
                // +0.5 puts its centre on the bottom edge, and -0.5 puts it on the top edge.
                f1 = (f1 * 2 + 1) * this.activity.cameraView.getHeight() / 2 - this.activity.focusIndicator.getHeight() / 2f;
                TranslateAnimation animation = new TranslateAnimation(0, 0, ((float)f1), ((float)f1));
                animation.setFillAfter(true);
                animation.setFillBefore(true);
                animation.setFillEnabled(true);
                this.activity.focusIndicator.startAnimation(animation);
            }

            if(this.activity.recording) {
                // A negative elapsed marks the first reading of a recording. It stores the start
                // azimuth, clears the turn counters and sets the first target to 1/frameCount of a
                // turn.
                if(this.activity.elapsed < 0) {
                    this.activity.startAzimuth = f;
                    this.activity.lastAngle = 0f;
                    this.activity.turns = 0f;
                    this.activity.elapsed = 1f / this.activity.writer.getFrameCount();
                }

                // rotation since start as a fraction of a full turn
                f = (f - this.activity.startAzimuth) / 360f;
                // Wraps into the range 0 to 1: a start of 350 and a reading of 10 give -340/360,
                // plus 1 = about 0.056.
                if(f < 0f) {
                    f += 1f;
                }

                // A jump of more than half a turn between readings is taken as crossing the wrap
                // point, so f + turns stays continuous: lastAngle 0.98 then 0.02 gives -0.96,
                // turns becomes 1, total 1.02.
                if(f - this.activity.lastAngle > 0.5) {
                    this.activity.turns--;
                } else if(f - this.activity.lastAngle < -0.5) {
                    this.activity.turns++;
                }

                this.activity.lastAngle = f;
                // Short-circuit order means takePicture runs only once the target is reached and
                // the writer has capacity.
                if(f + this.activity.turns >= this.activity.elapsed && this.activity.writer.hasCapacity() && this.activity.cameraView.takePicture()) {
                    // Percent of frames done: 36 frames with 27 pending gives 9 * 100 / 36 = 25.
                    this.activity.progressBar.setProgress((this.activity.writer.getFrameCount() - this.activity.writer.getPendingFrames()) * 100/this.activity.writer.getFrameCount());
                    // The next target is frames done plus one over the frame count: 36 frames with
                    // 27 pending gives 10/36 of a turn.
                    this.activity.elapsed = (float)(this.activity.writer.getFrameCount() - this.activity.writer.getPendingFrames() + 1) / this.activity.writer.getFrameCount();
                }
            }
        }
    }
}
