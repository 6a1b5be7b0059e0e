/*
 * On a fatal recognizer error, asks MonitorService to stop by starting it with MONITOR_STATE set
 * to stop, then counts the error.
 */
package com.motorola.audiomonitor;

import android.content.Intent;

import report.Stats;

class FatalErrorTask implements Runnable {
    final RecogController controller;

    FatalErrorTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Intent intent = new Intent(controller.appContext, MonitorService.class);
        intent.putExtra("MONITOR_STATE", "stop");
        controller.appContext.startService(intent);

        Stats.increment(controller.appContext, "num_errors");
    }
}
