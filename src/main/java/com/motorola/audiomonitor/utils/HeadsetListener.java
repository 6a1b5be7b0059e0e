/*
 * Callback for headset plug changes: device name, connection state and microphone presence.
 */
package com.motorola.audiomonitor.utils;

public interface HeadsetListener {
    void onHeadsetChanged(String name, boolean connected, boolean hasMic);
}
