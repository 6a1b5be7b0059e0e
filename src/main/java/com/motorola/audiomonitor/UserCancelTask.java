/*
 * User cancellation on the worker thread: requests PHRASE_DETECT, ending any active session, and
 * counts an abort.
 */
package com.motorola.audiomonitor;

import report.Stats;

class UserCancelTask implements Runnable {
    final RecogController controller;

    UserCancelTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setState(RecogState.PHRASE_DETECT);
        Stats.increment(controller.appContext, "num_aborts");
    }
}
