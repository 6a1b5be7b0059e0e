package com.motorola.audiomonitor;

/**
 * Receives the audio of a source, one buffer at a time, in the order recorded.
 */
public interface AudioListener {
    /** Returns true when the buffer was taken. */
    boolean onAudio(ProtectedByteBuffer buffer);
}
