/*
 * Loads the automotive engine's native library when the class is first initialized, then acts as
 * NativeVocalizerImpl over the given file manager.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * The automotive engine: its voice models sit with the application's files.
 */
final class NativeVocalizerAutomotiveImpl extends NativeVocalizerImpl {
    static {
        try {
            System.loadLibrary("dmt_vocalizer_automotive");
        } catch (UnsatisfiedLinkError e) {
            // A missing library is only logged, so the class still loads and the native calls fail
            // when made.
            Logger.error(NativeVocalizerAutomotiveImpl.class, "Failed to load native library.", e);
        }
    }

    NativeVocalizerAutomotiveImpl(FileManager fileManager) {
        super(fileManager);
    }
}
