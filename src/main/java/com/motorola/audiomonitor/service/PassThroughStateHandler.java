/*
 * State handler that forwards configuration requests to the DSP while pass-through runs. DSP error
 * events with a nonzero arg1, and message 201, restart through handleError(true), while event 16
 * calls handleError(false). A request that is sent to the DSP is finished here only when the call
 * returns nonzero. Requests 102, 103, 107, 110 and 111 are finished at once with no DSP call.
 * Request 108 sends the stop command, and a later event 11 with arg1 zero moves the controller to
 * idleState.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

class PassThroughStateHandler extends ServiceStateHandler {

    PassThroughStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Event 1 is ignored in this state.
            case 1:
                break;

            // The following events indicate errors, restart the system
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                // Only a nonzero arg1 restarts the system; the same event with arg1 zero is
                // dropped.
                if (msg.arg1 != 0) {
                    service.handleError(true);
                }
                break;

            case 11:
                if (msg.arg1 != 0) {
                    service.handleError(true);
                    break;
                }
                // With arg1 zero, only a current request of 108 leaves this state; after any other
                // request the state stays as it is.
                if (service.currentRequest.what == 108) {
                    service.state = service.idleState;
                }
                break;

            case 12:
                // Keep the noise estimate and buffer reported for the current request
                if (msg.arg1 == 0 && service.currentRequest != null) {
                    // The current request's arg1 picks the slot, and an index at or past an
                    // array's length is not stored. For example, if noiseEstimates has length 2, a
                    // request arg1 of 1 stores into index 1, while 2 skips the store.
                    if (service.currentRequest.arg1 < service.noiseEstimates.length) {
                        service.noiseEstimates[service.currentRequest.arg1] = msg.arg2;
                    }
                    if (service.currentRequest.arg1 < service.audioBuffers.length) {
                        service.audioBuffers[service.currentRequest.arg1] = (short[]) msg.obj;
                    }
                    // notifyAudioBuffer gets the request's arg1, the event's arg2 and the buffer
                    // whether or not the slots above were written.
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

            case 102:
                service.finishRequest(msg);
                break;

            case 103:
                service.finishRequest(msg);
                break;

            case 104:
                // A zero return means the command was sent; the request is then left open here
                // rather than finished, and only a failure finishes it at once.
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

            case 108:
                // The log on failure marks this call as the stop of pass-through; once it is
                // accepted, event 11 with arg1 zero moves the state to idleState.
                if (service.dsp.setRecognitionState(3, 0) != 0) {
                    Log.e(DspController.TAG, "Failed to stop pass-through");
                    service.finishRequest(msg);
                }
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
                // msg.obj must hold the model path as a String, as PreferenceChangeListener queues
                // it from the settings.
                String acousticModel = (String) msg.obj;
                if (service.dsp.loadAcousticModel(acousticModel) != 0) {
                    Log.e(DspController.TAG, "Failed to load acoustic model");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 204:
                String languageModel = (String) msg.obj;
                if (service.dsp.loadLanguageModel(languageModel) != 0) {
                    Log.e(DspController.TAG, "Failed to load language model");
                    service.finishRequest(msg);
                    break;
                }
                break;

            default:
                // Any unhandled code is only logged; the state does not change.
                Log.e(DspController.TAG, "Unexpected case default 6:" + msg.what);
                break;
        }
    }
}
