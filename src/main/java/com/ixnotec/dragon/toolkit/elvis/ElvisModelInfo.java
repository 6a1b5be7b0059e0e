package com.ixnotec.dragon.toolkit.elvis;

/**
 * An installed Elvis model: its language, search graph quality and audio rate in hertz.
 */
public final class ElvisModelInfo {
    public final ElvisLanguage language;
    public final String quality;
    public final int frequencyHz;

    ElvisModelInfo(ElvisLanguage language, String quality, int frequencyHz) {
        this.language = language;
        this.quality = quality;
        this.frequencyHz = frequencyHz;
    }
}
