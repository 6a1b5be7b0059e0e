/*
 * Observer interface told of each dirty-state change of a NotifyingQueue, with the new state.
 */
package com.motorola.audiomonitor.utils;

public interface QueueListener {
    void onQueueChanged(boolean dirty);
}
