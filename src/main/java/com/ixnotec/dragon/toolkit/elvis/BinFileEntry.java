package com.ixnotec.dragon.toolkit.elvis;

/**
 * The parts of an installed bin file name: language, quality and rate in kilohertz.
 */
final class BinFileEntry {
    final String languageName;
    final String quality;
    final int frequencyKhz;

    BinFileEntry(String languageName, String quality, int frequencyKhz) {
        this.languageName = languageName;
        this.quality = quality;
        this.frequencyKhz = frequencyKhz;
    }
}
