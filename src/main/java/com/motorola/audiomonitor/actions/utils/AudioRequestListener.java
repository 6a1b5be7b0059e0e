package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class AudioRequestListener implements ResultCallback {

    /*package*/ final KeyguardActionController controller;

    /*package*/ AudioRequestListener(KeyguardActionController owner) {
        controller = owner;
    }

    @Override
    public void onResult(boolean result) {
        // Does nothing when recorder is null. On success the request starts before the session
        // is added as a listener; on failure the listener is removed before the request stops.
        synchronized (controller.lock) {
            if (null != controller.recorder) {
                if (EulaManager.enabled) {
                    Log.d(KeyguardActionController.logTag, "requestAudio=" + result);
                }

                if (result) {
                    controller.recorder.resume();
                    controller.recorder.addAudioListener(controller.audioSession);
                } else {
                    controller.recorder.removeAudioListener(controller.audioSession);
                    controller.recorder.pause();
                }
            }
        }
    }
}
