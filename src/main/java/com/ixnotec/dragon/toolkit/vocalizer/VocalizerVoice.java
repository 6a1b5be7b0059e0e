package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * A voice of the vocalizer, belonging to one language.
 */
public class VocalizerVoice {
    public final String name;
    public final VocalizerLanguage language;

    VocalizerVoice(String name, VocalizerLanguage language) {
        this.name = name;
        this.language = language;
    }

    /** The known voice with this name (any case), or null. */
    public static VocalizerVoice fromName(String name) {
        for (VocalizerVoice voice : VocalizerVoices.ALL_VOICES) {
            if (voice.name.equalsIgnoreCase(name)) {
                return voice;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return name;
    }
}
