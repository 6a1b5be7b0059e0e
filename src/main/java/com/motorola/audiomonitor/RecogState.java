package com.motorola.audiomonitor;

/**
 * Operation state of voice recognizer.
 */
enum RecogState {
    /**
     * Initial state; prompt timeouts and ended calls return here.
     */
    PHRASE_DETECT,
    SPEECH_DETECT,
    ACTION_PROGRESS,
    PROMPT_PROGRESS,
}
