/*
 * Receives the UnlockResult of a SCO request, e.g. NOT_UNLOCKED on timeout.
 */
package com.motorola.audiomonitor.actions.utils;

public interface ScoResultListener {
    public void onResult(UnlockResult result);
}
