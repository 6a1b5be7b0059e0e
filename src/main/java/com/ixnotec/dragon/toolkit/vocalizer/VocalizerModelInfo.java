package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * An installed voice model: its voice, its model type and the engine's data about it.
 */
public final class VocalizerModelInfo {
    public final VocalizerVoice voice;
    public final int modelType;
    public final String modelData;

    VocalizerModelInfo(VocalizerVoice voice, int modelType, String modelData) {
        this.voice = voice;
        this.modelType = modelType;
        this.modelData = modelData;
    }
}
