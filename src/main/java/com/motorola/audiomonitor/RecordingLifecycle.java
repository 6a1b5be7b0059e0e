package com.motorola.audiomonitor;

/**
 * A trigger source (DSP, headsets, plugin, voice key) as the recognition controller drives it.
 */
public interface RecordingLifecycle {
    /** Arms the source: it listens for its trigger again. */
    void onCompleted2();

    /** Disarms the source: it stops listening for its trigger. */
    void onStarted();

    /** Resets the source after a trigger it reported has been handled or refused. */
    void onPaused();

    /** Releases the source; it reports nothing afterwards. */
    void onStopped();
}
