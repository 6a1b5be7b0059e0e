/*
 * Registers a receiver for headset plug broadcasts on the given context, through which plug events
 * reach the listener; register and unregister are synchronized on the detector.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HeadsetDetector {
	static final String logTag =
			"AMonitor." + HeadsetDetector.class.getSimpleName();

    private final Context context;
    final HeadsetListener listener;
    private BroadcastReceiver receiver;

    public HeadsetDetector(Context context, HeadsetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A second call while registered only logs a warning, so at most one receiver is registered.
     */
    public synchronized void register() {
        if (receiver != null) {
            Log.w(logTag, "HeadsetDetector already registered");
        } else {
            receiver = new HeadsetPlugReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing when not registered; clearing receiver lets register run again.
     */
    public synchronized void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
