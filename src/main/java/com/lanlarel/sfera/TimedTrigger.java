/*
 * Calls its owner's onDone for messages delivered to a Handler bound to the constructing thread,
 * with a Timer driving the schedule. The first constructor schedules a single TickTask after 3
 * seconds. The second runs a RefreshTimerTask at once and then every 300 ms, and its byte argument
 * only selects that constructor.
 */
package com.lanlarel.sfera;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

public final class TimedTrigger implements Handler.Callback {
    private ContentCallback owner;
    Handler handler;
    private Timer timer;

    TimedTrigger(ContentCallback owner) {
        this.owner = owner;
        this.handler = new Handler(this);
        this.timer = new Timer();
        this.timer.schedule(new TickTask(this), 3000);
    }

    TimedTrigger(ContentCallback owner, byte t) {
        this.owner = owner;
        this.handler = new Handler(this);
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new RefreshTimerTask(this), 0, 300);
    }

    /**
     * Call this at most once, since both fields are null afterwards; only messages with what 0 are
     * removed.
     */
    final void cancelTimers() {
        this.timer.cancel();
        this.timer = null;
        this.handler.removeMessages(0);
        this.handler = null;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // A null handler means the trigger was cancelled, so messages still in the queue are
        // ignored.
        if (this.handler != null) {
            this.owner.onDone();
        }
        return true;
    }
}
