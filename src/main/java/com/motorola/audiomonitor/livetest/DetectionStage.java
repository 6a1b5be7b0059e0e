package com.motorola.audiomonitor.livetest;

/**
 * Stages of speech detection.
 */
public enum DetectionStage {
    /**
     * Each value selects a distinct color in LiveTestUtil.applyDetectionColor.
     */
    PRE_BOS,
    POST_BOS,
    POST_EOS
}
