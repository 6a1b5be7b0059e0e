/*
 * Receives noise broadcasts, passes each estimate to the monitor's listeners, and records the
 * latest and pending values on the shared NoiseEstimateMonitor. Only broadcasts carrying both the
 * NOISE_DB and NOISE_ESTIMATE extras are handled. A sticky broadcast replayed at registration is
 * skipped.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

class NoiseReceiver extends BroadcastReceiver {

    final NoiseEstimateMonitor monitor;

    NoiseReceiver(NoiseEstimateMonitor monitor) {
        this.monitor = monitor;
    }

    public void onReceive(Context context, Intent intent) {
        // Skipping the replayed sticky intent keeps an earlier reading from being reported as new.
        if (!isInitialStickyBroadcast()) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("NOISE_DB") && bundle.containsKey("NOISE_ESTIMATE")) {
                int noiseEstimate = bundle.getInt("NOISE_ESTIMATE");
                int noiseDb = bundle.getInt("NOISE_DB");
                // An estimate of -1 is replaced by 2, both for the listeners and for the stored
                // values.
                if (noiseEstimate == -1) {
                    noiseEstimate = 2;
                }
                // Null entries are logged and skipped rather than stopping delivery to the
                // remaining listeners.
                Iterator<NoiseListener> iterator = monitor.listeners.iterator();
                while (iterator.hasNext()) {
                    NoiseListener listener = iterator.next();
                    if (listener == null) {
                        Log.w(NoiseEstimateMonitor.logTag, "invalid listener");
                    } else {
                        listener.onNoiseLevel(noiseEstimate, noiseDb);
                    }
                }


                monitor.lastResult = noiseEstimate;
                monitor.lastDb = noiseDb;

                int iResult = noiseEstimate;

                // pendingResult keeps the highest estimate seen; for example, with 1 stored, an
                // estimate of 3 replaces it and 0 does not.
                if (iResult > monitor.pendingResult) {
                    monitor.pendingResult = iResult;
                }

                // pendingDb keeps the largest dB value seen, with 0 meaning none yet. Example:
                // with 40 stored, 35 is ignored and 45 replaces it.
                if ((monitor.pendingDb != 0) && (noiseDb <= monitor.pendingDb)) {
                    return;
                }
                monitor.pendingDb = noiseDb;
            }
        }
    }
}
