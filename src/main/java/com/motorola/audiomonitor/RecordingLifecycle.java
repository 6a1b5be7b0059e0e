package com.motorola.audiomonitor;

/**
 * A trigger source (DSP, headsets, plugin, voice key) as the recognition controller drives it.
 */
public interface RecordingLifecycle {
    /** Arms the source: it listens for its trigger again. */
    void arm();

    /** Disarms the source: it stops listening for its trigger. */
    void disarm();

    /** Resets the source after a trigger it reported has been handled or refused. */
    void reset();

    /** Releases the source; it reports nothing afterwards. */
    void onStopped();
}
