/*
 * Carries one voice model's voice name, language name, model type number and data string in final
 * fields that the constructor sets once and nothing changes afterwards.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * A voice model as the native engine lists it.
 */
final class VocalizerModelJni {
    final String voiceName;
    final String languageName;
    final int modelType;
    final String modelData;

    VocalizerModelJni(String voiceName, String languageName, int modelType, String modelData) {
        this.voiceName = voiceName;
        this.languageName = languageName;
        this.modelType = modelType;
        this.modelData = modelData;
    }
}
