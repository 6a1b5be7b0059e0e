/*
 * Handles the controller's messages while it is in its configuring state, which is reached after a
 * successful connect and left for idle when request 205 arrives. Command requests are passed to
 * the DSP client. A nonzero return logs and finishes the request so the next queued one is sent; a
 * zero return leaves the request current with its timeout still armed. HAL callbacks with a
 * nonzero status, a request timeout (201) and a disconnect (16) all go through the controller's
 * error path.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

class ConfiguringState extends ServiceStateHandler {

	private final DspController controller;

	ConfiguringState(DspController controller, String name, String label) {
		super(controller, name, label);
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// HAL callbacks
   		case 1:
			// Per describeMessage, 1 is a phrase-recognized callback; here it counts as a fault,
			// so the controller disconnects and then retries or enters probation.
			controller.handleError(true);
			break;
		case 3:
		case 2:
			// arg1 carries the callback's status; a zero status needs no action in this state.
			if (msg.arg1 != 0) {
				controller.handleError(true);
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			if (msg.arg1 != 0) {
				controller.handleError(true);
			}
			break;
		case 11:
			if (msg.arg1 != 0) {
				controller.handleError(true);
			}
			else {
				// A successful recognition control response needs no action here
				switch (controller.currentRequest.what) {
				case 103:
					break;
				case 108:
					break;
				}
			}
			break;
		case 13:
			if (msg.arg1==0)
				controller.setDspVersion((String)msg.obj);
			break;
		// Internal events
            case 201:
			controller.handleError(true);
			break;
		case 16:
			// A HAL-reported disconnect passes false, so goDisabled is skipped and dsp.disconnect
			// is not called before the retry is scheduled.
			controller.handleError(false);
			break;
		case 101:
			// Unlike handleError, no retry is scheduled, so the controller stays disabled until an
			// enable (100) arrives.
			controller.goDisabled();
			break;
		// Configuration commands
		case 203:
			{
				String filename = (String)msg.obj;
				// Finishing on a failed call moves the queue on at once instead of waiting for the
				// timeout (201).
				if (controller.dsp.loadAcousticModel(filename) != 0) {
					Log.e(DspController.TAG, "Failed to load acoustic model");
					controller.finishRequest(msg);
				}
			}
			break;
		case 204:
			{
				String filename = (String)msg.obj;
				if (controller.dsp.loadLanguageModel(filename) != 0) {
					Log.e(DspController.TAG, "Failed to load language model");
					controller.finishRequest(msg);
				}
			}
			break;
		case 202:
			if (controller.dsp.setDockState(msg.arg1) != 0) {
				Log.e(DspController.TAG, "Failed to send dock state change");
				controller.finishRequest(msg);
			}
			break;
		case 205:
			// A completed configuration gives later connection failures the full retry budget
			// again.
			controller.retryCount = 0; // Reset retry count
			
			// Switch to the idle state
			controller.state = controller.idleState;
			// sendNextRequest also cancels the timeout and, with an empty queue, clears
			// currentRequest so later addRequest calls send at once.
			controller.sendNextRequest();
			break;
			
		case 110:
			if (controller.dsp.getDspVersion() != 0) {
				Log.e(DspController.TAG, "Failed to request dsp version");
				controller.finishRequest(msg);
			}
			break;
		case 107:
			// Start-passthrough is not acted on while configuring; it is only finished so the
			// queue keeps moving.
			controller.finishRequest(msg);
			break;
		case 108:
			if (controller.dsp.setRecognitionState(3, 0)!=0) {
				Log.e(DspController.TAG, "Failed to stop pass-through");
				controller.finishRequest(msg);
			}
			break;
		case 102:
			controller.finishRequest(msg);
			break;
		case 103:
			// arg1 of the stop request is forwarded; configure queues it with 0.
			if (controller.dsp.setRecognitionState(0, msg.arg1)!=0) {
				Log.e(DspController.TAG, "Failed to stop recognition");
				controller.finishRequest(msg);
			}
			break;
		// Audio DSP debugging and control commands
		case 104:
			if (controller.dsp.setEventLogEnabled(msg.arg1)!=0) {
				Log.e(DspController.TAG, "Failed to control event log");
				controller.finishRequest(msg);
			}
			break;
		case 105:
			if (controller.dsp.setAudioLogEnabled(msg.arg1)!=0) {
				Log.e(DspController.TAG, "Failed to control audio log");
				controller.finishRequest(msg);
			}
			break;
		case 106:
			if (controller.dsp.setAudioBufferRequest(msg.arg1) != 0) {
				Log.e(DspController.TAG, "Failed to control audio buffering");
				controller.finishRequest(msg);
			}
			break;
		case 111:
			controller.finishRequest(msg);
			break;
		case 109:
			controller.finishRequest(msg);
			break;
		default:
			Log.e(DspController.TAG, "Unexpected case default 2:" + msg.what);
		}
	}

}
