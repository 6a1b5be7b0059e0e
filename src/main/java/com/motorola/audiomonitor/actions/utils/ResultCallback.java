/*
 * Single-method callback that receives a boolean result named buzzed.
 */
package com.motorola.audiomonitor.actions.utils;

public interface ResultCallback {
    void onResult(boolean buzzed);
}
