/*
 * Handles messages while the controller is disabled: enable (100) resets the retry count and
 * attempts a connection, model-load requests are finished unloaded so the queue keeps moving, and
 * anything else is only logged.
 */
package com.motorola.audiomonitor.service;

import android.os.Message;
import android.util.Log;

class DisabledState extends ServiceStateHandler {

	private final DspController controller;
	
	DisabledState(DspController controller, String name, String label) {
		super(controller, name, label);
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				controller.retryCount = 0;
				controller.connect();
				break;
			case 203:
			case 204:
				controller.finishRequest(msg);
				break;
			default:
				Log.e(DspController.TAG, "Unexpected case default 1:" + msg.what);
			}
	}

}
