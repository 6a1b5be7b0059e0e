package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * A language the vocalizer speaks: its "lll-CCC" name and its voices.
 */
public class VocalizerLanguage {
    public final String name;
    public final VocalizerVoice[] voices;

    VocalizerLanguage(String name, String... voiceNames) {
        this.name = name;
        this.voices = new VocalizerVoice[voiceNames.length];
        for (int i = 0; i < voiceNames.length; i++) {
            voices[i] = new VocalizerVoice(voiceNames[i], this);
        }
    }

    @Override
    public final String toString() {
        return name;
    }
}
