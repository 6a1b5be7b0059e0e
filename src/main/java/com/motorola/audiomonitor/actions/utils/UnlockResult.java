package com.motorola.audiomonitor.actions.utils;

/**
 * The outcome of an unlock attempt; UNLOCKED also covers an already unlocked device.
 */
public enum UnlockResult {
    UNLOCKED,
    NOT_UNLOCKED
}
