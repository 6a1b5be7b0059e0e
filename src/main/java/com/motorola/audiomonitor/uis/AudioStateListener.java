/*
 * Single callback reporting that audio has changed, with a boolean flag.
 */
package com.motorola.audiomonitor.uis;

public interface AudioStateListener {
    void onAudioChanged(boolean z);
}
