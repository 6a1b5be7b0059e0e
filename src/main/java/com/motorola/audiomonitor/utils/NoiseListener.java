package com.motorola.audiomonitor.utils;

/**
 * Callback interface that receives each broadcast noise estimate together with its decibel value.
 */
public interface NoiseListener {
    void onNoiseLevel(int noiseEstimate, int noiseDb);
}
