/*
 * Calls onReady on every ActionListener in the shared static SpeakNowAdapter.instances, skipping
 * null entries.
 */
package com.motorola.audiomonitor.uis;

class NotifyListenersReadyTask implements Runnable {
    final SpeakNowAdapter controller;

    NotifyListenersReadyTask(SpeakNowAdapter speakNowAdapter) {
        this.controller = speakNowAdapter;
    }

    @Override
    public void run() {
        for (ActionListener listener : SpeakNowAdapter.instances) {
            if (listener != null) {
                listener.onReady();
            }
        }
    }
}
