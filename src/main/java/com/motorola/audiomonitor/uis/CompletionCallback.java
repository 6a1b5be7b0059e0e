/*
 * One-method callback for a completion event; ActivityLaunchTask fires each one queued on
 * SpeakNowAdapter.
 */
package com.motorola.audiomonitor.uis;

public interface CompletionCallback {
    void onComplete();
}
