/*
 * Holds the audio limits of an identifier and rates one AudioInfoJni measurement against them,
 * returning one of the five AUDIO_ status codes.
 */
package com.ixnotec.dragon.toolkit.nvsl;

/**
 * The limits of the configuration that audio must keep, and the check of measured audio against
 * them.
 */
final class AudioSettings {
    static final int AUDIO_OK = 0;
    static final int AUDIO_TOO_SOFT = 1;
    static final int AUDIO_TOO_LOUD = 2;
    static final int AUDIO_TOO_NOISY = 3;
    static final int AUDIO_TOO_LONG = 4;

    final NVSLIdentifierBase identifier;
    final int minAudioLength;
    final int maxAudioLength;
    final int noisyThreshold;
    final int softThreshold;
    final int loudThreshold;

    AudioSettings(NVSLIdentifierBase identifier, int minAudioLength, int maxAudioLength, int noisyThreshold,
            int softThreshold, int loudThreshold) {
        this.identifier = identifier;
        this.minAudioLength = minAudioLength;
        this.maxAudioLength = maxAudioLength;
        this.noisyThreshold = noisyThreshold;
        this.softThreshold = softThreshold;
        this.loudThreshold = loudThreshold;
    }

    /**
     * The checks run in a fixed order and the first failure wins. With limits of 10000 ms, soft
     * -40, loud -3 and noisy 10, audio lasting 12000 ms at -50 dB reports TOO_LONG, not TOO_SOFT.
     * All bounds are strict, so a level of exactly -40 is not soft.
     */
    int check(AudioInfoJni info) {
        if (info.durationMs > maxAudioLength) {
            return AUDIO_TOO_LONG;
        }
        if (info.energyLevel < softThreshold) {
            return AUDIO_TOO_SOFT;
        }
        if (info.energyLevel > loudThreshold) {
            return AUDIO_TOO_LOUD;
        }
        if (info.snr < noisyThreshold) {
            return AUDIO_TOO_NOISY;
        }
        return AUDIO_OK;
    }
}
