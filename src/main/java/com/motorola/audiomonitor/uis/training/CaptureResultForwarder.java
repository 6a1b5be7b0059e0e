/*
 * Progress callback attached to each SpeechPlayer that CaptureStartRunnable creates; it reposts
 * every (resultA, resultB) pair to the activity's handler, so the check and any follow-up action
 * run on that handler's thread.
 */
package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.actions.utils.ProgressCallback;

class CaptureResultForwarder implements ProgressCallback {
    final CaptureStartRunnable pendingAction;

    CaptureResultForwarder(CaptureStartRunnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override // com.motorola.audiomonitor.actions.utils.ProgressCallback
    public void onProgress(int resultA, int resultB) {
        this.pendingAction.activity.handler.post(new CaptureCompletionRunnable(this, resultA, resultB));
    }
}
