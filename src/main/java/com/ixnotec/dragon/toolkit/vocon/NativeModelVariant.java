package com.ixnotec.dragon.toolkit.vocon;

/**
 * An installed model variant (coarticulation file) of a language, e.g. "cfg3".
 */
final class NativeModelVariant {
    final String languageName;
    final String variantName;

    NativeModelVariant(String languageName, String variantName) {
        this.languageName = languageName;
        this.variantName = variantName;
    }
}
