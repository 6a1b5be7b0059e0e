/*
 * Turns audio service events into work posted to the monitor service's handler. A connected/idle
 * event starts monitoring when no recognizer exists, and a disconnected event stops the
 * recognizer. Each audio buffer callback becomes a noise-estimate broadcast. Completion and delay
 * callbacks are ignored.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.service.AudioEventListener;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

class MonitorStateListener implements AudioEventListener {
    final MonitorService service;

    MonitorStateListener(MonitorService s) {
        this.service = s;
    }

    @Override
    public void onNamedEvent(String event, String param) {
        if (EulaManager.enabled) {
            Log.d(MonitorService.logTag, "onStateChanged: state=" + event + ", substate=" + param);
        }

        // The null check on the recognizer stops a second start when monitoring is already set up.
        // The start itself runs later, on the handler thread.
        if ("connected".equals(event) && "idle".equals(param) && this.service.recognizer == null) {
            this.service.handler.post(new StartMonitorTask(this));
        }

        if ("disconnected".equals(event)) {
            this.service.handler.post(new StopMonitorTask(this));
        }
    }

    @Override
    public void onAudioBuffer(int level, int source, short[] snr) {
        short current = 0, average = 0, peak = 0;
        int formattedSource = source;

        // Sources outside 0..2 are reported as -1
        if (source < 0 || source > 2) {
            formattedSource = -1;
        }

        // A null array or one shorter than three leaves all levels at 0. For example, an empty
        // array broadcasts 0, 0, 0.
        if (snr != null && snr.length >= 3) {
            current = snr[0];
            average = snr[1];
            peak = snr[2];
        }

        AovUtils.broadcastNoiseEstimate(this.service, formattedSource, current, average, peak);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onDelayReported(int result) {
    }

}
