package com.motorola.audiomonitor;

import java.util.List;

/**
 * Collects the audio of one voice command and finds where its speech begins and ends.
 */
public interface RecordingControl {
    void start();

    void stopRecording();

    /** Forgets the buffers collected and resets the detection. */
    void clearBuffers();

    /** Forgets the buffers held for the command. */
    void discardBuffers();

    /** Takes in every later buffer without analysing it. */
    void finishRecording();

    /** Drops the audio of the next ms milliseconds from the analysis. */
    void setStartOffset(long ms);

    /** Drops another span of audio, as reported by the trigger source. */
    void setEndOffset(long ms);

    /** The buffers of the command, from the beginning of speech on. */
    List getPendingBuffers();

    /** Adds every held buffer to the list; returns the [start, end] of the speech in it. */
    int[] collectBuffers(List list);

    /** Adds the held buffers of the speech alone to the list; returns its [start, end]. */
    int[] collectTrimmedBuffers(List list);

    /** True while buffers are held. */
    boolean isActive();
}
