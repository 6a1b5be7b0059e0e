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
     * Only the end of a call is acted on; the reset runs on the controller's work handler.
     */
    @Override
    public void onCallEnded() {
        controller.workHandler.post(new CallStateTask(this));
    }
}
