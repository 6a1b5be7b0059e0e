/*
 * Outcomes a voice prompt can report, including RESPONSE_ABORT_WAIT and RESPONSE_TIMEOUT.
 */
package com.motorola.audiomonitor.actions.utils;

public enum ResponseType {
    RESPONSE_POSITIVE,
    RESPONSE_NEGATIVE,
    RESPONSE_ABORT,
    RESPONSE_ABORT_WAIT,
    RESPONSE_TIMEOUT,
}
