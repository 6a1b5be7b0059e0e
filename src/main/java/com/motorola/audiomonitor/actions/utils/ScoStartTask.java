package com.motorola.audiomonitor.actions.utils;

class ScoStartTask implements Runnable {

    /*package*/ final ScoStateReceiver receiver;

    /*package*/ ScoStartTask(ScoStateReceiver owner) {
        receiver = owner;
    }

    @Override
    public void run() {
        // Runs on the work handler once SCO audio connects, with the same 16000 as the
        // non-Bluetooth path.
        receiver.controller.performKeyguardAction(16000);
    }
}
