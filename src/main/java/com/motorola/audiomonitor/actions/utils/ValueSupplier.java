package com.motorola.audiomonitor.actions.utils;

/**
 * Supplies an int value on request.
 */

public interface ValueSupplier {
    int getValue();
}
