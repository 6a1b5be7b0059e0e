package com.motorola.audiomonitor.actions.utils;

/**
 * SpeechPlayer passes utteranceCount as total and the one-based prompt number as current. A failed
 * run reports current equal to total.
 */
public interface ProgressCallback {
    /**
     * Called when speech progresses.
     * @param total is total number of prompts enqueued.
     * @param current is the progress reached so far.
     */
    void onProgress(int total, int current);
}
