package com.ixnotec.dragon.toolkit.file;

import android.content.res.AssetFileDescriptor;

import com.ixnotec.dragon.toolkit.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * A file handed to the native engines: either a plain file or a stretch of the app package or an
 * expansion file, given by its descriptor.
 */
final class FileJni {

    final File file;
    final AssetFileDescriptor asset;

    FileJni(File file) {
        this.file = file;
        this.asset = null;
    }

    FileJni(AssetFileDescriptor asset) {
        this.file = null;
        this.asset = asset;
    }

    /** The size in bytes, or -1 when it is not known. */
    int getLength() {
        if (file != null) {
            return (int) file.length();
        }
        long length = asset.getLength();
        return length == AssetFileDescriptor.UNKNOWN_LENGTH ? -1 : (int) length;
    }

    void close() {
        if (asset != null) {
            try {
                asset.close();
            } catch (IOException e) {
                Logger.warn(this, "Unable to close asset file", e);
            }
        }
    }
}
