package com.ixnotec.dragon.toolkit.nvsl;

/**
 * What the engine measured of the audio taken so far: its length in ms, its level and its
 * signal-to-noise ratio in dB.
 */
final class AudioInfoJni {
    final int durationMs;
    final int energyLevel;
    final int snr;

    AudioInfoJni(int durationMs, int energyLevel, int snr) {
        this.durationMs = durationMs;
        this.energyLevel = energyLevel;
        this.snr = snr;
    }
}
