package com.ixnotec.dragon.toolkit.vocon;

/**
 * An acoustic model available to the recognizer: its language and size.
 */
public final class VoconModelInfo {
    public final VoconLanguage language;
    public final int sizeKb;

    VoconModelInfo(VoconLanguage language, int sizeKb) {
        this.language = language;
        this.sizeKb = sizeKb;
    }

    @Override
    public String toString() {
        return language + " (" + sizeKb + " kB)";
    }
}
