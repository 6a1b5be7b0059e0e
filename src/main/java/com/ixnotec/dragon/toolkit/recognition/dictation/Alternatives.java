package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * The distinct alternatives of a result for a time range.
 */
public interface Alternatives {
    int size();

    Alternative getAlternativeAt(int index);
}
