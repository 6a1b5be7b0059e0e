/*
 * Drops the host view's accessibility events while blocked is set and passes them through
 * otherwise.
 */
package com.motorola.audiomonitor.uis.training;

import android.view.View;

/**
 * Keeps the screen reader quiet while a take is prompted or recorded.
 */
class RecordingAccessibilityDelegate extends View.AccessibilityDelegate {
    final TrainingTriggerRecordingActivity activity;
    /**
     * False at construction, so events flow until setBlocked(true) is called.
     */
    private boolean blocked;

    RecordingAccessibilityDelegate(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // When blocked, the event is discarded rather than queued, so it is never sent later.
        if (!blocked) {
            super.sendAccessibilityEvent(host, eventType);
        }
    }
}
