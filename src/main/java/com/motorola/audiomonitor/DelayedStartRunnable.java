/*
 * Replays a start request: it holds the intent, flags and start id given at construction and, when
 * run, passes them unchanged to MonitorService.onStartCommand, logging the attempt first only when
 * EulaManager.enabled is set.
 */
package com.motorola.audiomonitor;

import android.content.Intent;
import android.util.Log;
import com.motorola.audiomonitor.utils.EulaManager;

class DelayedStartRunnable implements Runnable {
    final MonitorService service;
    private final Intent intent;
    private final int flags;
    private final int startId;

    public DelayedStartRunnable(MonitorService service, Intent intent, int flags, int startId) {
        this.service = service;
        this.intent = intent;
        this.flags = flags;
        this.startId = startId;
    }

    @Override
    public void run() {
        if (EulaManager.enabled)
            Log.d(MonitorService.logTag, "Delayed start attempt");
        service.onStartCommand(intent, flags, startId);
    }
}
