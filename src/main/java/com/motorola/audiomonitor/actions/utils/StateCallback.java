package com.motorola.audiomonitor.actions.utils;

/**
 * Interface for receiving a boolean result.
 */

public interface StateCallback {
    void onResult(boolean result);
}
