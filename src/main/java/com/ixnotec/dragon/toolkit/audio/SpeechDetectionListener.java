package com.ixnotec.dragon.toolkit.audio;

/**
 * Told when the speaker starts and stops talking.
 */
public interface SpeechDetectionListener {
    void onStartOfSpeech();

    void onEndOfSpeech();
}
