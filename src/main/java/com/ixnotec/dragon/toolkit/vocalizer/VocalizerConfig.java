package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * What a vocalizer loads: the voice, and the audio rate in kHz (8, 11, 16 or 22).
 */
public final class VocalizerConfig {
    public final VocalizerVoice voice;
    public final int sampleRate;

    public VocalizerConfig(VocalizerVoice voice, int sampleRate) {
        this.voice = voice;
        this.sampleRate = sampleRate;
    }
}
