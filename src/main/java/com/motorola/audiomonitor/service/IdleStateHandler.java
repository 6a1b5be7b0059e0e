package com.motorola.audiomonitor.service;

import android.os.Message;

/**
 * The retry state between connection attempts. Only 101, 200, 203 and 204 act here; all other
 * messages are dropped without a log.
 */
class IdleStateHandler extends ServiceStateHandler {

    IdleStateHandler(DspController service, String name,
            String label) {
        super(service, name, label);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                service.state = service.disabledState;
                // Cancel any pending connection attempt.
                service.handler.removeMessages(200);
                break;

            case 200:
                service.connect();
                break;

            case 203:
            case 204:
                // Model loads are finished without loading anything in this state.
                service.finishRequest(msg);
                break;

            default:
                break;
        }
    }
}
