package com.motorola.audiomonitor;

/**
 * Recording control a recognition run holds on its audio source.
 */
public interface RecogEvents {
    /** Stops the audio flowing to the listeners. */
    void pause();

    /** Starts the audio flowing to the listeners again. */
    void resume();
}
