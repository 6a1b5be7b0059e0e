package com.motorola.audiomonitor;

/**
 * Outcome of feeding one buffer to a GenericRecognizer.
 */
public enum RecognitionStatus {
    NONE,
    RECOGNIZED,
    ERROR
}
