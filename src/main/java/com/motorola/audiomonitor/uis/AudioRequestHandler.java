/*
 * Handles the result of an audio request. True resumes the activity's audio monitor service and
 * adds the prompt controller as an audio listener. False removes that listener and pauses the
 * service. The whole step runs under the activity's lock and is skipped while the service is null.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.actions.utils.ResultCallback;
import com.motorola.audiomonitor.utils.EulaManager;

public class AudioRequestHandler implements ResultCallback {
    final TTMBaseActivity activity;

    protected AudioRequestHandler(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void onResult(boolean r) {
        // The null check and the service calls run as one step under activity.lock.
        synchronized (this.activity.lock) {
            if (this.activity.audioMonitorService != null) {
                if (EulaManager.enabled) {
                    Log.d(TTMBaseActivity.logTag, "requestAudio=" + r);
                }
                if (r) {
                    this.activity.audioMonitorService.resume();
                    this.activity.audioMonitorService.addAudioListener(this.activity.promptController);
                } else {
                    this.activity.audioMonitorService.removeAudioListener(this.activity.promptController);
                    this.activity.audioMonitorService.pause();
                }
            }
        }
    }
}
