package com.ixnotec.dragon.toolkit.nvsl;

/**
 * Settings of the identifier: the model to use, text-independent or text-dependent mode,
 * language detection, and the limits the audio must keep (lengths in ms, levels in dB).
 */
public final class NVSLConfig {
    private final String modelPath;
    private final boolean tiMode;
    private final boolean langId;
    private final int minAudioLength;
    private final int maxAudioLength;
    private final int audioNoisyThreshold;
    private final int audioSoftThreshold;
    private final int audioLoudThreshold;

    /** With audio from 1 to 10 s, noisy below 10 dB of SNR, soft below -40 dB, loud above -3 dB. */
    public NVSLConfig(String modelPath, boolean tiMode, boolean langId) {
        this(modelPath, tiMode, langId, 1000, 10000, 10, -40, -3);
    }

    public NVSLConfig(String modelPath, boolean tiMode, boolean langId, int minAudioLength, int maxAudioLength,
            int audioNoisyThreshold, int audioSoftThreshold, int audioLoudThreshold) {
        this.modelPath = modelPath;
        this.tiMode = tiMode;
        this.langId = langId;
        this.minAudioLength = minAudioLength;
        this.maxAudioLength = maxAudioLength;
        this.audioNoisyThreshold = audioNoisyThreshold;
        this.audioSoftThreshold = audioSoftThreshold;
        this.audioLoudThreshold = audioLoudThreshold;
    }

    public String getModelPath() {
        return modelPath;
    }

    public boolean isTIMode() {
        return tiMode;
    }

    public boolean isLangID() {
        return langId;
    }

    public int getMinAudioLength() {
        return minAudioLength;
    }

    public int getMaxAudioLength() {
        return maxAudioLength;
    }

    public int getAudioNoisyThreshold() {
        return audioNoisyThreshold;
    }

    public int getAudioSoftThreshold() {
        return audioSoftThreshold;
    }

    public int getAudioLoudThreshold() {
        return audioLoudThreshold;
    }
}
