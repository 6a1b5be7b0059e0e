/*
 * State handler used while a stop request (103) waits to be confirmed by the DSP. Event 11 with
 * arg1 zero and a current request of 103 moves the controller to idleState. Model loads (203, 204)
 * that arrive in the meantime are finished at once and only set service.ready, and that flag makes
 * the completed stop call loadModels. Event 1 finishes the current request. Error events with a
 * nonzero arg1 and message 201 restart through handleError(true). Other requests are either sent
 * to the DSP or finished immediately.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

class PendingStopStateHandler extends ServiceStateHandler {

    PendingStopStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Here event 1 finishes the current request instead of reporting a recognition.
                service.finishRequest(msg);
                break;

            // The following events indicate errors, restart the system
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                if (msg.arg1 != 0) {
                    // Only a nonzero arg1 restarts; the same event with arg1 zero is dropped.
                    service.handleError(true);
                }
                break;

            case 11:
                if (msg.arg1 != 0) {
                    service.handleError(true);
                    break;
                }
                // currentRequest.what is read here, so the null check guards against event 11
                // arriving with no request in progress.
                if (service.currentRequest != null
                        && service.currentRequest.what == 103) {
                    service.state = service.idleState;
                    // ready is set only by a 203 or 204 received in this state; clearing it before
                    // loadModels means a later stop reloads only if another load request came in.
                    if (service.ready) {
                        // Reload the models we had been waiting on.
                        service.ready = false;
                        service.loadModels();
                    }
                }
                break;

            case 12:
                // Keep the noise estimate and buffer reported for the current request
                if (msg.arg1 == 0 && service.currentRequest != null) {
                    // currentRequest is checked for null above, since its arg1 is read below.
                    if (service.currentRequest.arg1 < service.noiseEstimates.length) {
                        service.noiseEstimates[service.currentRequest.arg1] = msg.arg2;
                    }
                    if (service.currentRequest.arg1 < service.audioBuffers.length) {
                        service.audioBuffers[service.currentRequest.arg1] = (short[]) msg.obj;
                    }
                    service.notifyAudioBuffer(service.currentRequest.arg1, msg.arg2,
                            (short[]) msg.obj);
                }
                break;

            case 16:
                service.handleError(false);
                break;

            case 101:
                service.goDisabled();
                break;

            // A start request is finished without any DSP call while the stop is pending.
            case 102:
                service.finishRequest(msg);
                break;

            // A second stop request is finished at once, since one is already pending.
            case 103:
                service.finishRequest(msg);
                break;

            case 104:
                if (service.dsp.setEventLogEnabled(msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to control event log");
                    service.finishRequest(msg);
                }
                break;

            case 105:
                if (service.dsp.setAudioLogEnabled(msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to control audio log");
                    service.finishRequest(msg);
                }
                break;

            case 106:
                if (service.dsp.setAudioBufferRequest(msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to control audio buffering");
                    service.finishRequest(msg);
                }
                break;

            case 107:
                service.finishRequest(msg);
                break;

            // A pass-through stop has nothing to stop here and is finished at once.
            case 108:
                service.finishRequest(msg);
                break;

            case 109:
                if (service.dsp.getNoiseEstimate(msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to request noise estimate");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 110:
                service.finishRequest(msg);
                break;

            case 111:
                service.finishRequest(msg);
                break;

            case 201:
                service.handleError(true);
                break;

            case 202:
                if (service.dsp.setDockState(msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to send dock state change");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 203:
            case 204:
                // We'll hold on to this until we are back at idle.
                service.ready = true;
                // The request is finished now although no model was loaded; msg.obj is not kept,
                // and the load itself waits for loadModels after the stop completes.
                service.finishRequest(msg);
                break;

            default:
                // Unhandled codes are only logged; the state does not change.
                Log.e(DspController.TAG, "Unexpected case default 5:" + msg.what);
                break;
        }
    }
}
