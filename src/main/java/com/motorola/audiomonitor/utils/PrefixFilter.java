/*
 * Filename filter that accepts only names beginning with the given prefix; the directory argument
 * is ignored.
 */
package com.motorola.audiomonitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {
    final String prefix;

    PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean accept(File file, String name) {
        return name.startsWith(prefix);
    }
}
