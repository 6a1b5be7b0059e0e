package com.ixnotec.dragon.toolkit.audio.nat;

import android.os.Handler;

/**
 * Keeps the native player fed while the sink plays: writes what is pending, checks for the end of
 * the audio once the sink asked to drain, and comes back after a short while.
 */
final class PlayerWriteTask implements Runnable {
    final NativePlayerSink sink;
    final Handler handler;

    PlayerWriteTask(NativePlayerSink sink, Handler handler) {
        this.sink = sink;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (!sink.playing) {
            return;
        }
        boolean wrote = sink.writePendingAudio();
        if (!wrote && sink.drainRequested) {
            sink.checkPlayerStall();
        }
        if (sink.playing) {
            handler.postDelayed(this, 20);
        }
    }
}
