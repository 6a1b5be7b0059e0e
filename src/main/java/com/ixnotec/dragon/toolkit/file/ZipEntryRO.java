package com.ixnotec.dragon.toolkit.file;

/**
 * One entry of a zip file: its name and where its stored bytes lie.
 */
final class ZipEntryRO {
    final String mFileName;
    final int mMethod;
    final long mCompressedLength;
    final long mLocalHeaderOffset;

    ZipEntryRO(String fileName, int method, long compressedLength, long localHeaderOffset) {
        this.mFileName = fileName;
        this.mMethod = method;
        this.mCompressedLength = compressedLength;
        this.mLocalHeaderOffset = localHeaderOffset;
    }
}
