package com.ixnotec.dragon.toolkit.vocon;

/**
 * An installed acoustic model as the engine lists it: its language name and size.
 */
final class NativeModelInfo {
    final String languageName;
    final int sizeKb;

    NativeModelInfo(String languageName, int sizeKb) {
        this.languageName = languageName;
        this.sizeKb = sizeKb;
    }
}
