/*
 * State handler that keeps the DSP untouched. Message 101 only assigns disabledState again, model
 * load requests 203 and 204 are finished without loading anything, and every other message is
 * logged as unexpected and dropped.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

class DisabledStateHandler extends ServiceStateHandler {

    DisabledStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                service.state = service.disabledState;
                break;

            case 203:
            case 204:
                service.finishRequest(msg);
                break;

            default:
                Log.e(DspController.TAG, "Unexpected default - handleMessage:" + msg.what);
                break;
        }
    }

}
