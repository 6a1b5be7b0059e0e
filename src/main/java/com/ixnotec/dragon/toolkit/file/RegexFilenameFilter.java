package com.ixnotec.dragon.toolkit.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that match a regular expression given as text.
 */
final class RegexFilenameFilter implements FilenameFilter {
    final FileManager fileManager;
    final String pattern;

    RegexFilenameFilter(FileManager fileManager, String pattern) {
        this.fileManager = fileManager;
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.matches(pattern);
    }

    @Override
    public final String toString() {
        return pattern;
    }
}
