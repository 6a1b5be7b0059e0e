/*
 * Reads a zip file's central directory once, in the constructor, into a map from entry name to
 * entry, keeping the order of the directory. After that, getEntries filters the map by name
 * prefix. getAssetFileDescriptor reopens the file, finds where an uncompressed entry's bytes
 * begin, and returns a descriptor on just those bytes. All numbers in the file are read as
 * little-endian by readShort and readInt.
 */
package com.ixnotec.dragon.toolkit.file;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.ixnotec.dragon.toolkit.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A zip (expansion) file read from its central directory. Entries stored without compression can
 * be opened in place, as a descriptor on the zip file.
 */
final class FileZip {
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int STORED = 0;

    private final File zipFile;
    private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

    FileZip(String fileName) throws IOException {
        zipFile = new File(fileName);
        RandomAccessFile in = new RandomAccessFile(zipFile, "r");
        try {
            readCentralDirectory(in);
        } finally {
            in.close();
        }
    }

    private void readCentralDirectory(RandomAccessFile in) throws IOException {
        // The end record sits in the last 22 bytes plus a comment of at most 65535 bytes.
        long length = in.length();
        // Files shorter than 22 + 65535 bytes are read whole; for example, a 1000-byte file gives
        // tailLength 1000 and a seek to 0.
        int tailLength = (int) Math.min(length, 22 + 65535);
        byte[] tail = new byte[tailLength];
        in.seek(length - tailLength);
        in.readFully(tail);
        int end = -1;
        // The scan starts at the last position where a full 22-byte end record still fits and
        // moves backwards, so the signature nearest the end of the file is taken.
        for (int i = tailLength - 22; i >= 0; i--) {
            if (readInt(tail, i) == END_SIGNATURE) {
                end = i;
                break;
            }
        }
        if (end < 0) {
            throw new IOException("Not a zip file: " + zipFile);
        }
        // The entry count, directory size and directory offset are read from offsets 10, 12 and 16
        // of the end record; the 32-bit values are masked so they become non-negative longs.
        int count = readShort(tail, end + 10);
        long directorySize = readInt(tail, end + 12) & 0xffffffffL;
        long directoryOffset = readInt(tail, end + 16) & 0xffffffffL;
        byte[] directory = new byte[(int) directorySize];
        in.seek(directoryOffset);
        in.readFully(directory);
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (readInt(directory, pos) != CENTRAL_SIGNATURE) {
                throw new IOException("Bad central directory in " + zipFile);
            }
            int method = readShort(directory, pos + 10);
            long compressed = readInt(directory, pos + 20) & 0xffffffffL;
            int nameLength = readShort(directory, pos + 28);
            int extraLength = readShort(directory, pos + 30);
            int commentLength = readShort(directory, pos + 32);
            long localOffset = readInt(directory, pos + 42) & 0xffffffffL;
            // If a name appears twice, the later entry replaces the earlier value but keeps the
            // earlier entry's place in the LinkedHashMap order.
            String name = new String(directory, pos + 46, nameLength, "UTF-8");
            entries.put(name, new ZipEntryRO(name, method, compressed, localOffset));
            // Moves past the fixed 46-byte header and the three variable fields; for example, a
            // 10-byte name with no extra field or comment advances pos by 56.
            pos += 46 + nameLength + extraLength + commentLength;
        }
    }

    /** The entries whose names start with the given folder ("" for all). */
    ZipEntryRO[] getEntries(String dir) {
        ArrayList<ZipEntryRO> found = new ArrayList<ZipEntryRO>();
        for (ZipEntryRO entry : entries.values()) {
            // This is a plain prefix test, so "" matches every entry and "a" also matches "ab/x".
            if (entry.mFileName.startsWith(dir)) {
                found.add(entry);
            }
        }
        return found.toArray(new ZipEntryRO[found.size()]);
    }

    /** A descriptor on the bytes of an uncompressed entry, or null. */
    AssetFileDescriptor getAssetFileDescriptor(String path) {
        ZipEntryRO entry = entries.get(path);
        // Only stored entries can be exposed in place; an unknown name or a compressed entry gives
        // null.
        if (entry == null || entry.mMethod != STORED) {
            return null;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(zipFile, "r");
            byte[] header = new byte[30];
            try {
                in.seek(entry.mLocalHeaderOffset);
                in.readFully(header);
            } finally {
                in.close();
            }
            // The local header's own name and extra lengths, at offsets 26 and 28, are used here,
            // since they may differ from the central directory's; for example, offset 100 with an
            // 8-byte name and a 4-byte extra field gives 142.
            long dataOffset = entry.mLocalHeaderOffset + 30 + readShort(header, 26) + readShort(header, 28);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.mCompressedLength);
        } catch (IOException e) {
            Logger.error(this, "Unable to open " + path + " in " + zipFile, e);
            return null;
        }
    }

    private static int readShort(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] b, int pos) {
        // Shifting the high half left by 16 can set the sign bit, which is why callers mask
        // results with 0xffffffffL.
        return readShort(b, pos) | readShort(b, pos + 2) << 16;
    }
}
