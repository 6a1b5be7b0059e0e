/*
 * Decides on the file name alone; the directory and the stored FileManager play no part.
 */
package com.ixnotec.dragon.toolkit.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a compiled regular expression.
 */
final class PatternFilenameFilter implements FilenameFilter {
    final FileManager fileManager;
    final Pattern pattern;

    PatternFilenameFilter(FileManager fileManager, Pattern pattern) {
        this.fileManager = fileManager;
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // matches() needs the whole name to match, so "a.txt" fails the pattern "a".
        return pattern.matcher(name).matches();
    }

    @Override
    public final String toString() {
        return pattern.pattern();
    }
}
