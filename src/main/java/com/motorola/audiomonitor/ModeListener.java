/*
 * Callback pair that a component implements to be told when it is activated and when it is
 * deactivated.
 */
package com.motorola.audiomonitor;

public interface ModeListener {
    void onActivate();

    void onDeactivate();
}
