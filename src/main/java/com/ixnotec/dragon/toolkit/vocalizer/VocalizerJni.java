package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * Status codes of the native engine.
 */
final class VocalizerJni {
    static final int TK_VOC_OK = 0;
    static final int TK_VOC_ERR = 1;
    static final int TK_VOC_ERR_LICENSE_CHECK_NEEDED = 2;

    private VocalizerJni() {
    }
}
