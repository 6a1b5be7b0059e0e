/*
 * Loads models on the handler's looper thread. Each message carries the start intent in obj and
 * the service start id in arg1. After loading returns, the service stops itself for that start id.
 */
package com.motorola.audiomonitor;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

final class ModelUpdateHandler extends Handler {
    final LoadTrainingModelsService service;

    public ModelUpdateHandler(LoadTrainingModelsService s, Looper l) {
        super(l);
        this.service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        this.service.loadModels((Intent) msg.obj);
        if (EulaManager.enabled) {
            Log.d(LoadTrainingModelsService.logTag, "Models updated; Stopping Service");
        }

        // stopSelf with a start id does nothing if a newer start request has arrived since, so an
        // intent that is still queued is not cut off.
        this.service.stopSelf(msg.arg1);
    }
}
