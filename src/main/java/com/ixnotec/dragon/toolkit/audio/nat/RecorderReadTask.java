/*
 * Polls a native recorder for a NativeRecorderSource. Each chunk read is passed to the source, and
 * the task reschedules itself on its handler while recording continues.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;

final class RecorderReadTask implements Runnable {

    final NativeRecorderSource source;

    final NativeAudio.Recorder recorder;

    final Handler handler;

    final int interval;

    RecorderReadTask(NativeRecorderSource nativersource,
            NativeAudio.Recorder recorder, Handler handler, int interval) {
        this.source = nativersource;
        this.recorder = recorder;
        this.handler = handler;
        this.interval = interval;
    }

    @Override
    public final void run() {
        // Drain all available audio, then poll again after half a buffer while still recording
        while (recorder == source.recorder) {
            AudioChunk chunk = source.recorder.read();
            if (chunk != null) {
                // The first chunk read while started is false fires handleStarted before any audio
                // is delivered.
                if (!source.started) {
                    source.started = true;
                    source.handleStarted();
                }

                source.handleNewAudio(chunk);
            }

            if (chunk == null) {
                if (source.recording) {
                    // With an interval of 400 ms, the next poll comes 200 ms after the buffer runs
                    // dry.
                    handler.postDelayed(this, interval / 2);
                }
                return;
            }
        }
    }
}
