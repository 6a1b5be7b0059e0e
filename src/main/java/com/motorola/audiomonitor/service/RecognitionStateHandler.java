/*
 * Event 11 with arg1 zero moves the controller to armedState after an accepted 102, or to
 * passthroughState after an accepted 107. Recognition event 1 returns to idleState, notifies
 * listeners, and queues 109 and 111 for a noise estimate and the noise mode times. Results come
 * back as events: 12 stores the noise estimate and buffer, 14 passes the noise modes to
 * setNoiseModes, and 15 reports a delay to every listener. Errors restart through handleError,
 * with handleError(false) used only for event 16.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Handles messages in the connected idle state, from which recognition and pass-through start.
 * Most requests go straight to the DSP; only a failed command finishes its request here.
 */
class RecognitionStateHandler extends ServiceStateHandler {

    RecognitionStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The state is switched before the follow-up requests are queued.
                service.state = service.idleState;
                service.notifyRecognized();
                // These requests are only queued. ServiceHandler sends the next request after
                // events 2 through 15, not after event 1. Because arg1 is 1, the later event 12
                // for this request stores into noiseEstimates[1] and audioBuffers[1].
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
                if (msg.arg1 != 0) {
                    service.handleError(true);
                    break;
                }
                // After any current request other than 102 or 107, an event 11 with arg1 zero
                // leaves the state unchanged.
                if (service.currentRequest.what == 102) {
                    service.state = service.armedState;
                } else if (service.currentRequest.what == 107) {
                    service.state = service.passthroughState;
                }
                break;

            case 12:
                // Keep the noise estimate and buffer reported for the current request
                if (msg.arg1 == 0 && service.currentRequest != null) {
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

            case 15:
                // A nonzero arg1 drops the delay report, so no listener is told.
                if (msg.arg1 != 0) break;
                onDspDelayResponse(msg.arg2);
                break;

            case 16:
                service.handleError(false);
                break;

            case 101:
                service.goDisabled();
                break;

            case 102:
                // msg.arg1 is passed as the second argument of the start command; on success the
                // request stays open until event 11 changes the state.
                if (service.dsp.setRecognitionState(1, msg.arg1) != 0) {
                    Log.e(DspController.TAG, "Failed to start recognition");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 103:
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

            case 107:
                // Pass-through starts with the fixed arguments 2 and 1; msg.arg1 is not used.
                if (service.dsp.setRecognitionState(2, 1) != 0) {
                    Log.e(DspController.TAG, "Failed to start pass-through");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 108:
                // Nothing to do.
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
                if (service.dsp.getModeTimes() != 0) {
                    Log.e(DspController.TAG, "Failed to request noise mode times");
                    service.finishRequest(msg);
                    break;
                }
                break;

            case 112:
                if (EulaManager.enabled) {
                    Log.d(DspController.TAG, "EVENT_GET_DSP_AUDIO_DELAY type is " + msg.arg1);
                }
                // status starts at -1, so an arg1 other than 0 or 1 counts as a failure. For arg1
                // 2, neither query runs, status stays -1, and the request is logged and finished.
                int status = -1;
                if (msg.arg1 == 0)
                    status = service.dsp.getTriggerDelay();
                else if (msg.arg1 == 1)
                    status = service.dsp.getApDelay();
                if (status != 0) {
                    Log.e(DspController.TAG, "Failed to request trigger Delay");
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
                // Unhandled codes are only logged; the state does not change.
                Log.e(DspController.TAG, "Unexpected case default 3:" + msg.what);
                break;
        }
    }
    
    /**
     * The method locks this handler instance, not service, although ServiceHandler already holds
     * the service lock when it calls in. Null entries in service.listeners are skipped, and every
     * other listener gets the same delay value.
     */
    private synchronized void onDspDelayResponse(int delay) {
        if (EulaManager.enabled) {
            Log.d(DspController.TAG, "onDspDelayResponse: delay=" + delay);
        }
        for (AudioEventListener listener : service.listeners) {
            if (listener != null)
                listener.onDelayReported(delay);
        }

    }
}
