/*
 * Resets a trigger source on the worker thread; posted when the controller rejects a trigger or
 * when another source already owns the session.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TriggerResetTask implements Runnable {
    final RecogController controller;
    final RecordingLifecycle trigger;

    TriggerResetTask(RecogController controller, RecordingLifecycle trigger) {
        this.controller = controller;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "Handling a trigger from an other source. Reset");
        }

        // Only the given source is reset; currentTrigger and the state are left unchanged.
        trigger.reset();
    }
}
