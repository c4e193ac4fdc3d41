/*
 * Receives the encoder's result code (0, 1 or 2), waits for the worker thread to end, runs a
 * garbage collection, and passes the code to the writer's listener.
 */
package com.lanlarel.sfera;

import android.os.Handler;
import android.os.Message;

final class WriterJoinHandler implements Handler.Callback {
    private SferaFileWriter writer;

    WriterJoinHandler(SferaFileWriter writer) {
        this.writer = writer;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            this.writer.worker.join();
        } catch (Exception e) {
            // If join throws, the worker thread is stopped forcibly.
            this.writer.worker.stop();
        }
        System.gc();
        this.writer.listener.onSaveResult(msg.what);
        return true;
    }
}
