/*
 * Polls once a second for a sticky boot-completed broadcast, and calls the application's
 * finishInit as soon as that broadcast is present.
 */
package com.motorola.audiomonitor;

import android.content.IntentFilter;

class BootCompletedPoller implements Runnable {
    final MonitorApplication application;

    BootCompletedPoller(MonitorApplication owner) {
        this.application = owner;
    }

    @Override
    public void run() {
        // With a null receiver, registerReceiver registers nothing and only returns the current
        // sticky intent, if there is one. A null result means the broadcast has not been sent yet.
        if (this.application.registerReceiver(null, new IntentFilter("com.motorola.audiomonitor.ON_BOOT_COMPLETED")) != null) {
            this.application.finishInit(this.application);
        } else {
            // Reposts this same runnable, so the check repeats every 1000 ms until the sticky
            // intent appears.
            this.application.handler.postDelayed(this, 1000);
        }
    }
}
