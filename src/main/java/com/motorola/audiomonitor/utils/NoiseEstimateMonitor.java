/*
 * Tracks noise estimates for a set of NoiseListener objects from two sources: a NoiseReceiver for
 * the NOISE_ESTIMATE broadcast, attached by register, and a ScheduledCallback posted to a caller's
 * Handler by start together with a DspController and an interval. stop and unregister undo these
 * separately. Results and dB values are kept as a last pair and a pending pair that start at -1
 * and 0, and resetPending restores only the pending pair. The four lifecycle methods are
 * synchronized on the monitor; the listener and value accessors are not.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.motorola.audiomonitor.service.DspController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NoiseEstimateMonitor {
    private BroadcastReceiver receiver;
    Handler handler;
    long intervalMs;
    private final Context context;
    DspController service;
    static final String logTag = "AMonitor." + NoiseEstimateMonitor.class.getSimpleName();
    /**
     * Copy-on-write set: iteration works on a snapshot and does not throw
     * ConcurrentModificationException when listeners are added or removed meanwhile, and adding
     * the same listener twice keeps one entry.
     */
    final Set listeners = new CopyOnWriteArraySet();
    /**
     * -1 and 0 are the values reported before any estimate is stored.
     */
    int lastResult = -1;
    int lastDb = 0;
    int pendingResult = -1;
    int pendingDb = 0;
    final Runnable pollRunnable = new ScheduledCallback(this);

    public NoiseEstimateMonitor(Context context) {
        this.context = context;
    }

    public synchronized void register() {
        // A second register is a no-op; a non-null receiver field marks the receiver as
        // registered.
        if (this.receiver == null) {
            this.receiver = new NoiseReceiver(this);
            this.context.registerReceiver(this.receiver, new IntentFilter("com.motorola.audiomonitor.NOISE_ESTIMATE"));
        }
    }

    public synchronized void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        // Listeners are cleared even if no receiver was registered, so they must be added again
        // after a later register.
        this.listeners.clear();
    }

    /**
     * Call stop before restarting with another handler, because callbacks already posted to the
     * old handler are not removed here.
     */
    public synchronized void start(DspController service, Handler handler, long intervalMs) {
        this.service = service;
        this.handler = handler;
        this.intervalMs = intervalMs;
        // A null handler stores the settings but schedules nothing.
        if (this.handler != null) {
            this.handler.post(this.pollRunnable);
        }
    }

    public synchronized void stop() {
        this.intervalMs = 0L;
        this.service = null;
        if (this.handler != null) {
            // Only the current handler's callbacks are removed; the handler is then forgotten, so
            // a later start has to supply one.
            this.handler.removeCallbacks(this.pollRunnable);
            this.handler = null;
        }
    }

    public void addListener(NoiseListener listener) {
        // A null listener is logged and ignored instead of being added.
        if (listener == null) {
            Log.w(logTag, "add invalid listener");
        } else {
            this.listeners.add(listener);
        }
    }

    public void removeListener(NoiseListener listener) {
        if (listener == null) {
            Log.w(logTag, "remove invalid listener");
        } else {
            this.listeners.remove(listener);
        }
    }

    public int getLastResult() {
        return this.lastResult;
    }

    public int getLastDb() {
        return this.lastDb;
    }

    /**
     * Only the pending pair is reset; lastResult and lastDb keep their values.
     */
    public void resetPending() {
        this.pendingResult = -1;
        this.pendingDb = 0;
    }

    public int getPendingResult() {
        return this.pendingResult;
    }

    public int getPendingDb() {
        return this.pendingDb;
    }
}
