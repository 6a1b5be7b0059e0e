/*
 * Forwards the action thread's completion callback onto the controller's worker handler as an
 * ActionCompletedTask, so the return to PHRASE_DETECT runs on the worker thread.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import app.voice.actions.ActionThreadListener;

class ActionCompletedListener implements ActionThreadListener {
    final RecogController controller;

    ActionCompletedListener(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void onActionCompleted() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "actionCompleted");
        }

        // The state change is posted rather than run here so it is serialized with every other
        // controller task on the worker looper.
        controller.workHandler.post(new ActionCompletedTask(this));
    }
}
