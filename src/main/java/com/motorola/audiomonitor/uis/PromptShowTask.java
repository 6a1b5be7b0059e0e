/*
 * Shows the answer/ignore overlay on the incoming call activity; PromptToneCallback posts it to
 * the UI thread.
 */
package com.motorola.audiomonitor.uis;

class PromptShowTask implements Runnable {
    final PromptToneCallback parent;

    PromptShowTask(PromptToneCallback promptToneCallback) {
        this.parent = promptToneCallback;
    }

    @Override
    public void run() {
        this.parent.activity.showAnswerIgnoreOverlay();
    }
}
