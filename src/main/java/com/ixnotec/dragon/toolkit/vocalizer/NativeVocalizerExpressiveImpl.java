/*
 * Loads the expressive engine's native library when the class is first initialized, then acts as
 * NativeVocalizerImpl over the given file manager.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * The expressive engine: its voice models sit with the application's files.
 */
final class NativeVocalizerExpressiveImpl extends NativeVocalizerImpl {
    static {
        try {
            System.loadLibrary("dmt_vocalizer_expressive");
        } catch (UnsatisfiedLinkError e) {
            // A missing library is only logged, so the class still loads and the native calls fail
            // when made.
            Logger.error(NativeVocalizerExpressiveImpl.class, "Failed to load native library.", e);
        }
    }

    NativeVocalizerExpressiveImpl(FileManager fileManager) {
        super(fileManager);
    }
}
