package com.motorola.audiomonitor;

import com.motorola.audiomonitor.actions.utils.CallStateCallback;

class CallStateListener implements CallStateCallback {
    final RecogController controller;
    CallStateListener(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void onCallStarted() {
        // do nothing
    }

    /**
     * Only a ringing call is acted on; the reset runs on the controller's work handler.
     */
    @Override
    public void onCallRinging() {
        controller.workHandler.post(new CallStateTask(this));
    }
}
