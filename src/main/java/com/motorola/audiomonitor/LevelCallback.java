/*
 * Callback contract for reporting scale and threshold changes and a reset.
 */
package com.motorola.audiomonitor;

public interface LevelCallback {
    public void onScaleChanged(float scale);

    public void onThresholdChanged(int threshold);

    public void onReset();
};
