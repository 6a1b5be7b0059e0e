/*
 * Forwards the magnitude of the first sample in a buffer to the adapter's callback as a level,
 * unless a deadline is active or no callback is attached.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.ProtectedByteBuffer;

class AmplitudeReportTask implements Runnable {
    final SpeakNowAdapter controller;
    final ProtectedByteBuffer buffer;

    AmplitudeReportTask(SpeakNowAdapter speakNowAdapter, ProtectedByteBuffer protectedByteBuffer) {
        this.controller = speakNowAdapter;
        this.buffer = protectedByteBuffer;
    }

    @Override
    public void run() {
        if (!this.controller.isDeadlineActive() && this.controller.callback != null) {
            // The short is widened to int before Math.abs, so a sample of -1200 reports 1200.
            this.controller.callback.onLevel(Math.abs((int) this.buffer.getFirstShort()));
        }
    }
}
