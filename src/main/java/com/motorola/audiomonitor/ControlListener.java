package com.motorola.audiomonitor;

/**
 * Told when a source's recording has stopped without being paused.
 */
public interface ControlListener {
    void onControl();
}
