/*
 * Carries a spotted phrase's score and source onto the worker thread, where handlePhraseTrigger
 * either starts a session for that source or resets it.
 */
package com.motorola.audiomonitor;

class PhraseSpotTask implements Runnable {
    final RecogController controller;
    final float score;
    final RecordingLifecycle trigger;

    PhraseSpotTask(RecogController controller, float score, RecordingLifecycle trigger) {
        this.controller = controller;
        this.score = score;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        controller.handlePhraseTrigger(score, trigger);
    }
}
