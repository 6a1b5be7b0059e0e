/*
 * Detaches the adapter. If a callback is attached, it unregisters the adapter as a broadcast
 * receiver and calls onFinish, then clears the callback.
 */
package com.motorola.audiomonitor.uis;

class ReceiverUnregisterTask implements Runnable {
    final SpeakNowAdapter controller;

    ReceiverUnregisterTask(SpeakNowAdapter speakNowAdapter) {
        this.controller = speakNowAdapter;
    }

    @Override
    public void run() {
        if (this.controller.callback != null) {
            this.controller.context.unregisterReceiver(this.controller);
            this.controller.callback.onFinish();
        }
        // Cleared in every case, so other tasks that check callback do nothing afterwards.
        this.controller.callback = null;
    }
}
