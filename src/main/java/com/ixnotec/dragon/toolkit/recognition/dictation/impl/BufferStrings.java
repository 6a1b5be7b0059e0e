package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import java.io.UnsupportedEncodingException;

/**
 * Text held in result buffers.
 */
public final class BufferStrings {
    private BufferStrings() {
    }

    /**
     * Decodes length bytes from offset in the given charset.
     */
    public static String decode(byte[] buffer, int offset, int length, String charsetName)
            throws UnsupportedEncodingException {
        return new String(buffer, offset, length, charsetName);
    }
}
