/*
 * State handler in which a recognized phrase can be reported and a stop can be sent. Event 1
 * returns to idleState, notifies listeners and queues requests 109 and 111. Event 11 finishes the
 * current request without changing state. Request 103 sends the stop command and moves to
 * stoppingState once the command is accepted. Model loads (203, 204) only set service.ready. Error
 * events with a nonzero arg1 and message 201 restart through handleError(true), and event 16 calls
 * handleError(false).
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

/**
 * Handles messages while recognition is armed. Start requests and model loads are finished
 * without reaching the DSP.
 */
class StoppingStateHandler extends ServiceStateHandler {

    StoppingStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A recognized phrase returns to idle, tells the listeners and queues a noise
                // estimate and the noise mode times.
                service.state = service.idleState;
                service.notifyRecognized();
                // With arg1 1, the later event 12 for this request stores into slot 1 of
                // noiseEstimates and audioBuffers.
                service.addRequest(109, 1, 0, null);
                service.addRequest(111, 0, 0, null);
                break;

            // The following events indicate errors, restart the system
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                // Only a nonzero arg1 restarts; the same event with arg1 zero is dropped.
                if (msg.arg1 != 0) {
                    service.handleError(true);
                }
                break;

            case 11:
                // Event 11 is not checked for a nonzero arg1 here; every event 11 finishes the
                // current request and leaves the state as it is.
                service.finishRequest(msg);
                break;

            case 12:
                // Keep the noise estimate and buffer reported for the current request
                if (msg.arg1 == 0 && service.currentRequest != null) {
                    // The current request's arg1 picks the slot, and an index at or past an
                    // array's length is not stored. For example, if audioBuffers has length 2,
                    // arg1 1 stores into index 1, while 2 skips the store.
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

            case 14:
                // The noise modes come as an int array in msg.obj and are applied only when arg1
                // is zero.
                if (msg.arg1 == 0) {
                    service.setNoiseModes((int[]) msg.obj);
                }
                break;

            case 16:
                service.handleError(false);
                break;

            case 101:
                service.goDisabled();
                break;

            case 102:
                // A start while armed is finished at once instead of being sent.
                service.finishRequest(msg);
                break;

            case 103:
                // msg.arg1 is passed as the second argument of the stop command.
                if (service.dsp.setRecognitionState(0, msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to stop recognition");
                    service.finishRequest(msg);
                    break;
                }
                // The state changes only once the stop command is accepted.
                service.state = service.stoppingState;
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

            // Pass-through start is finished at once, so no pass-through command reaches the DSP
            // from this state.
            case 107:
                service.finishRequest(msg);
                break;

            // A pass-through stop is finished at once as well.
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
                // On success the request stays open; only a rejected query is finished here.
                if (service.dsp.getModeTimes() != 0) {
                    Log.e(DspController.TAG, "Failed to request noise mode times");
                    service.finishRequest(msg);
                    break;
                }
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
                // Remember that the models have to be loaded again later.
                service.ready = true;
                // The request is finished although no model was loaded. Unlike the pending-stop
                // handler, this handler never calls loadModels, so the flag stays set until some
                // other handler acts on it.
                service.finishRequest(msg);
                break;

            default:
                // Unhandled codes are only logged; the state does not change.
                Log.e(DspController.TAG, "Unexpected case default 4:" + msg.what);
                break;
        }
    }
}
